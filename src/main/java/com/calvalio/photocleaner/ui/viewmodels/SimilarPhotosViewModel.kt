/*
 * Keeps the similar-photos screen in step with scanning by replacing the base class's groups with
 * each new non-null scan result.
 */
package com.calvalio.photocleaner.ui.viewmodels

import androidx.lifecycle.viewModelScope
import com.calvalio.photocleaner.manager.PhotoScanManager
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch

class SimilarPhotosViewModel(photoScanManager: PhotoScanManager) : BasePhotoListViewModel(photoScanManager) {
    override fun loadGroups() {
        viewModelScope.launch {
            // collectLatest drops an older result once a newer one arrives; a null result leaves
            // the current groups as they are.
            photoScanManager.scanResults.collectLatest { results ->
                results?.let {
                    // Sorting inside groups first makes each group's first photo its newest, so
                    // groups are then ordered by their most recent photo.
                    val sortedSimilarGroups = it.similarGroups.map { group ->
                        group.sortedByDescending { photo -> photo.dateModified }
                    }.sortedByDescending { group ->
                        group.first().dateModified
                    }

                    _groups.value = sortedSimilarGroups
                }
            }
        }
    }
}
