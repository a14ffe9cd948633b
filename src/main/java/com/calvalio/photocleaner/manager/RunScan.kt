package com.calvalio.photocleaner.manager

import com.calvalio.photocleaner.data.model.ScanResults
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Full scan of all photos on the device.
 */
internal suspend fun PhotoScanManager.runScan(): ScanResults {
    // The analysis is CPU-bound, so it runs on the Default dispatcher instead of the caller's
    // thread.
    return withContext(Dispatchers.Default) {
        scanAllPhotos()
    }
}
