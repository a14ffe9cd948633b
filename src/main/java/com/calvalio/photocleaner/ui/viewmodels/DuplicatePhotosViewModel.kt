/*
 * Exposes the scan's duplicate groups as list groups, re-sorted each time a new scan result
 * arrives.
 */
package com.calvalio.photocleaner.ui.viewmodels

import androidx.lifecycle.viewModelScope
import com.calvalio.photocleaner.manager.PhotoScanManager
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch

class DuplicatePhotosViewModel(photoScanManager: PhotoScanManager) : BasePhotoListViewModel(photoScanManager) {

    override fun loadGroups() {
        viewModelScope.launch {
            // Each group is ordered newest photo first, and groups are ordered by their newest
            // photo; null results leave _groups unchanged.
            photoScanManager.scanResults.collectLatest { results ->
                if (results != null) {
                    // 按修改日期降序排序
                    val sortedGroups = results.duplicateGroups
                        .map { group -> group.sortedByDescending { it.dateModified } }
                        .sortedByDescending { it.first().dateModified }
                    _groups.value = sortedGroups
                }
            }
        }
    }
}
