package com.calvalio.photocleaner.data.model

/**
 * isSimilarGroupsComplete is false while similar groups are still computed; isInitialResultsReady
 * is false for stale results restored before a rescan.
 */
data class ScanResults(
    val duplicateGroups: List<List<Photo>>,
    val similarGroups: List<List<Photo>>,
    val blackWhitePhotos: List<Photo>,
    val isSimilarGroupsComplete: Boolean = false,
    val isInitialResultsReady: Boolean = false
)
