/*
 * Rebuilds the scan results from the photos now in MediaStore. If results already exist, it drops
 * photos whose ids are gone, discards groups left with fewer than two photos, and keeps both
 * completion flags. Without results, it starts an incremental scan if the scan is incomplete, or
 * restores results from the DB otherwise. Any exception falls back to starting an incremental
 * scan.
 */
package com.calvalio.photocleaner.manager

import com.calvalio.photocleaner.data.model.Photo
import com.calvalio.photocleaner.data.model.ScanResults

/**
 * 현재 로컬 데이터를 기반으로 결과 재계산 (비동기)
 */
suspend fun PhotoScanManager.refreshScanResults() {
    try {
        val currentPhotos = loadPhotosFromMediaStore()
        val existingResults = scanResults.value
        if (existingResults != null) {
            // 기존 결과가 있으면 -> 삭제된 사진 필터링만 수행
            fun List<Photo>.keepIdsIn(photos: List<Photo>) = filter { p -> photos.any { it.id == p.id } }
            // Matching is by id only, so a group of three that loses two photos shrinks to one and
            // is dropped.
            val newDuplicates = existingResults.duplicateGroups.map { it.keepIdsIn(currentPhotos) }.filter { it.size >= 2 }
            val newSimilar = existingResults.similarGroups.map { it.keepIdsIn(currentPhotos) }.filter { it.size >= 2 }
            // No size filter applies here, so this list may become empty.
            val newBw = existingResults.blackWhitePhotos.keepIdsIn(currentPhotos)
            
            scanResults.value = ScanResults(
                duplicateGroups = newDuplicates,
                similarGroups = newSimilar,
                blackWhitePhotos = newBw,
                isSimilarGroupsComplete = existingResults.isSimilarGroupsComplete,
                isInitialResultsReady = existingResults.isInitialResultsReady
            )
        } else {
             if (!isScanComplete()) {
                 // 스캔이 완료되지 않았으면 스캔 시작
                 startIncrementalScan()
             } else {
                 // DB에서 결과 복구
                 restoreLastScanResultsFromDb()
             }
        }
    } catch (e: Exception) {
        // 예외 발생 시 증분 스캔으로 대체
        startIncrementalScan()
    }
}
