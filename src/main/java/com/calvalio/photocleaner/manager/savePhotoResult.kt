/*
 * Saves one analysis result through the manager, passing along the photo the result belongs to.
 */
package com.calvalio.photocleaner.manager

import com.calvalio.photocleaner.data.model.PhotoProcessResult

internal suspend fun savePhotoResult(manager: PhotoScanManager, result: PhotoProcessResult) {
    manager.savePhotoAnalysis(result.photo, result)
}
