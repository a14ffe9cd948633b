package com.calvalio.photocleaner.manager

import android.content.Intent

/**
 * Foreground Service 시작
 */
internal suspend fun PhotoScanManager.startForegroundServiceWithRetry(retryCount: Int = 0) {
    // Any start failure is swallowed, and retryCount is never read, so no retry happens.
    try {
        val serviceIntent = Intent(context, com.calvalio.photocleaner.service.PhotoScanService::class.java)
        // Android O and later need startForegroundService for a service started from the
        // background; older versions use startService.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            context.startForegroundService(serviceIntent)
        } else {
            context.startService(serviceIntent)
        }
        
        // Foreground Service가 시작될 때까지 잠시 대기
        kotlinx.coroutines.delay(200)
    } catch (_: Exception) {
        // Foreground Service 시작 실패는 무시
    }
}
