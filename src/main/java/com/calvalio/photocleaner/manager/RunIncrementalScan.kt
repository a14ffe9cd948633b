/*
 * Refreshes scan results incrementally by comparing photos on the device with cached analysis rows
 * and reprocessing only what changed. It loads the device photos, splits them into up-to-date and
 * to-process, and finds cached ids whose photos are gone. It then either rebuilds every group from
 * the stored rows or, when there are only deletions, just drops those photos from the results. The
 * shared isScanning, isBusy, processedCount, scanPhase and scanResults values are updated along
 * the way.
 */
package com.calvalio.photocleaner.manager

import com.calvalio.photocleaner.data.model.GroupType
import com.calvalio.photocleaner.data.model.PhotoProcessResult
import com.calvalio.photocleaner.data.model.ScanResults

/**
 * Incremental scan: only photos without up-to-date cached analysis are processed again,
 * photos that disappeared from the device are dropped from the results.
 */
internal suspend fun PhotoScanManager.runIncrementalScan(): ScanResults {
    val currentPhotos = loadPhotosFromMediaStore()
    val cachedData = photoDatabase.photoAnalysisDao().getAll()
    val needsUpdate = hasPhotosChanged(currentPhotos, cachedData)

    if (!needsUpdate) {
        isScanning.value = false
        isBusy.value = false
        // With no change, the last published results are returned, or empty results if none exist
        // yet.
        return scanResults.value ?: ScanResults(emptyList(), emptyList(), emptyList())
    }

    // dateModified is in seconds, lastUpdated in milliseconds
    val (upToDate, toProcess) = currentPhotos.partition { photo ->
        cachedData.any { cache -> cache.photoId == photo.id && photo.dateModified * 1000 <= cache.lastUpdated }
    }

    val cachedIds = cachedData.map { it.photoId }.toSet()
    val photosIds = currentPhotos.map { photo -> photo.id }.toSet()
    // Ids cached but no longer on the device; for example, cache {1,2,3} and device {2,3,4} give
    // {1}.
    val deletedPhotoIds = cachedIds - photosIds

    // A rebuild runs when anything needs processing or nothing was deleted, so the else branch
    // handles only the case of deletions alone.
    if (toProcess.isNotEmpty() || deletedPhotoIds.isEmpty()) {
        processedCount.value = toProcess.size
        updatePhotoAnalysisAndBuckets(toProcess, deletedPhotoIds)
        // Results are rebuilt from every stored row, not only from toProcess; rows with no
        // matching current photo are dropped by mapNotNull.
        val results = photoDatabase.photoAnalysisDao().getAll().mapNotNull { entity ->
            currentPhotos.find { it.id == entity.photoId }?.let { photo ->
                PhotoProcessResult(
                    photo,
                    entity.hash,
                    entity.md5Hash,
                    entity.isBlackWhite,
                    entity.brightnessAvg,
                    entity.brightnessVar,
                    entity.isUnsupportedFormat
                )
            }
        }
        // Unsupported formats take no part in duplicate or black-and-white detection.
        val supported = results.filter { !it.isUnsupportedFormat }
        val duplicates = findDuplicateGroups(supported)
        savePhotoGroups(duplicates, GroupType.DUPLICATE)
        val bwPhotos = supported.filter { it.isBlackWhite }.map { it.photo }
        val duplicateGroups = duplicates.map { group -> group.map { it.photo } }
        // Duplicates are published with empty similar groups first, so they can be shown while
        // similarities are calculated.
        val scanResult = ScanResults(duplicateGroups, emptyList(), bwPhotos, false, true)
        scanPhase.value = ScanPhase.CALCULATING_SIMILARITIES
        scanResults.value = scanResult
        // Similarity matrices are updated before the similar groups are derived from them.
        updateBucketSimilarityMatrices(toProcess, deletedPhotoIds)
        val similarGroups = updateSimilarPhotoGroups(currentPhotos, toProcess, deletedPhotoIds)
        val finalResults = ScanResults(
            duplicates.map { group -> group.map { it.photo } },
            similarGroups,
            bwPhotos,
            true,
            true
        )
        scanResults.value = finalResults
        isScanning.value = false
        isBusy.value = false
        return finalResults
    } else {
        updateResultsForDeletedPhotos(deletedPhotoIds)
    }
    isScanning.value = false
    return scanResults.value ?: ScanResults(emptyList(), emptyList(), emptyList())
}
