/*
 * Groups the scan's black-and-white photos by local calendar day, newest first, and can select
 * them all. loadGroups rewrites the shared _groups on every scan result, and autoSelectPhotos
 * reads it, so it selects only what has already been loaded.
 */
package com.calvalio.photocleaner.ui.viewmodels

import androidx.lifecycle.viewModelScope
import com.calvalio.photocleaner.data.model.Photo
import com.calvalio.photocleaner.manager.PhotoScanManager
import java.text.SimpleDateFormat
import java.util.Date
import java.util.LinkedHashSet
import java.util.Locale
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch

class BlackWhitePhotosViewModel(photoScanManager: PhotoScanManager) : BasePhotoListViewModel(photoScanManager) {

    override fun loadGroups() {
        viewModelScope.launch {
            photoScanManager.scanResults.collectLatest { results ->
                if (results != null) {
                    // Null results leave the previous groups unchanged.
                    val filteredPhotos = results.blackWhitePhotos
                    // 按日期对照片进行分组，并确保按日期降序排列
                    val dateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
                    val photosByDate = mutableMapOf<Long, MutableList<Photo>>()
                    
                    // dateModified is in seconds, hence the multiply by 1000; formatting to a day
                    // string and parsing it back gives local midnight, so photos at 09:00 and
                    // 21:00 on one day share a key, and a failed parse yields 0.
                    filteredPhotos.forEach { photo ->
                        val date = dateFormat.parse(
                            dateFormat.format(Date(photo.dateModified * 1000))
                        )?.time ?: 0L
                        // getOrPut creates a list only as its first photo is added, so no group is
                        // empty and first() below is safe.
                        photosByDate.getOrPut(date) { mutableListOf() }.add(photo)
                    }
                    
                    // 对每个组内的照片按修改时间降序排序
                    val sortedGroups = photosByDate.values
                        .map { it.sortedByDescending { photo -> photo.dateModified } }
                        .sortedByDescending { it.first().dateModified }
                    
                    _groups.value = sortedGroups
                }
            }
        }
    }

    override fun autoSelectPhotos() {
        val allPhotos = _groups.value.flatten()
        // LinkedHashSet keeps ids in display order: groups newest first, then photos within each
        // group.
        val photosToSelect = allPhotos.mapTo(LinkedHashSet()) { it.id }
        _selectedPhotos.value = photosToSelect
    }
}
