package com.calvalio.photocleaner.manager

import com.calvalio.photocleaner.data.model.ScanResults
import kotlinx.coroutines.coroutineScope

/**
 * Loads all photos and runs the full analysis; an empty library yields empty, finished results.
 */
internal suspend fun PhotoScanManager.scanAllPhotos(): ScanResults {
    val photos = loadPhotosFromMediaStore()
    return if (photos.isNotEmpty()) {
        // coroutineScope makes this wait for every child coroutine of the full scan, and passes
        // any failure to the caller.
        coroutineScope {
            runFullScan(photos)
        }
    }
    else {
        ScanResults(
            emptyList(),
            emptyList(),
            emptyList(),
            true,
            true
        )
    }
}
