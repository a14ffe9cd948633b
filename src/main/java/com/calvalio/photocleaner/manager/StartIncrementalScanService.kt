/*
 * Starts PhotoScanService as a foreground service on API 26 and later, or as a plain service
 * before that, then suspends for 100 ms. Exceptions from starting are swallowed, so callers see no
 * failure.
 */
package com.calvalio.photocleaner.manager

import android.content.Intent
import android.os.Build

/**
 * Foreground Service 시작
 */
internal suspend fun PhotoScanManager.startIncrementalScanService() {
    try {
        val serviceIntent = Intent(context, com.calvalio.photocleaner.service.PhotoScanService::class.java)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(serviceIntent)
        } else {
            context.startService(serviceIntent)
        }
        // Foreground Service가 시작될 때까지 잠시 대기
        kotlinx.coroutines.delay(100)
    } catch (_: Exception) { /* 무시 */ }
}
