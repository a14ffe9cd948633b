/*
 * Wipes four scan tables through their DAOs in sequence, then resets the saved completion flag; on
 * success the function yields Unit.
 */
package com.calvalio.photocleaner.manager

import android.content.Context
import android.util.Log
import androidx.core.content.edit

/**
 * 清除数据库中已写入的扫描结果，并将 `scan_complete` 置为未完成。
 *
 * 任一步骤失败时记录错误日志，后续步骤（包括重置扫描状态）不再执行。
 */
internal suspend fun PhotoScanManager.clearScanResults(): Any =
    try {
        photoDatabase.photoAnalysisDao().deleteAll()
        photoDatabase.photoBucketDao().deleteAllPhotoBuckets()
        photoDatabase.photoBucketDao().deleteAllPhotoSimilarityBuckets()
        photoDatabase.photoGroupDao().clearAll()
        context.getSharedPreferences("scan_state_prefs", Context.MODE_PRIVATE).edit {
            putBoolean("scan_complete", false)
        }
    } catch (e: Exception) {
        // On failure the Int returned by Log.e becomes the function's value, which is why the
        // declared return type is Any.
        Log.e("PhotoScan", "清除扫描结果失败", e)
    }
