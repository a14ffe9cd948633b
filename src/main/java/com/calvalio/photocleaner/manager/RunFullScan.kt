package com.calvalio.photocleaner.manager

import com.calvalio.photocleaner.data.model.Photo
import com.calvalio.photocleaner.data.model.ScanResults

/**
 * Runs the full analysis of [photos] and publishes its results.
 */
internal suspend fun PhotoScanManager.runFullScan(photos: List<Photo>): ScanResults {
    // Results are published only after processPhotos returns. If it throws, the previous results
    // stay published.
    val scanResults = processPhotos(photos)
    // The explicit this is needed because the local scanResults hides the property.
    this.scanResults.value = scanResults
    return scanResults
}
