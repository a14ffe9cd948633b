package com.calvalio.photocleaner.ui.viewmodels

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.calvalio.photocleaner.data.model.Photo
import com.calvalio.photocleaner.manager.PhotoScanManager
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/**
 * ViewModel for the photo viewer that manages photo loading, navigation, and selection.
 */
class PhotoViewerViewModel(
    private val photoScanManager: PhotoScanManager,
    initialPhotos: List<Photo>,
    initialPhotoIndex: Int,
    private val sharedSelectedPhotos: MutableStateFlow<Set<Long>>,
    private val isGroupRestricted: Boolean,
    private val isFromBlackWhitePhotos: Boolean = false
) : ViewModel() {

    // State for current photos list
    private val _currentPhotos = MutableStateFlow(initialPhotos)
    val currentPhotos: StateFlow<List<Photo>> = _currentPhotos.asStateFlow()

    // State for selected photo ids, backed by the shared selection state
    val selectedPhotos: StateFlow<Set<Long>> = sharedSelectedPhotos.asStateFlow()

    // State for current photo index
    private val _currentIndex = MutableStateFlow(initialPhotoIndex)
    val currentIndex: StateFlow<Int> = _currentIndex.asStateFlow()
    
    // Store all photos in category for navigation when isFromBlackWhitePhotos is true
    private var allPhotosInCategory: List<Photo>? = null
    
    // Initialize all photos in category if needed
    init {
        // The scan results are read once here, not collected, so later scans do not widen the
        // navigation list.
        if (!isGroupRestricted) {
            viewModelScope.launch {
                val scanResults = photoScanManager.scanResults.value
                if (scanResults != null) {
                    // This throws if initialPhotoIndex lies outside initialPhotos, even when the
                    // photo later gets mapped into the category list.
                    val currentPhoto = initialPhotos[initialPhotoIndex]
                    // Special case for black & white photos - use all black & white photos for navigation
                    val isCurrentBW = isFromBlackWhitePhotos && scanResults.blackWhitePhotos.contains(currentPhoto)
                    // The category list replaces the starting list only when the viewer was opened
                    // from black and white photos and the scan results still contain this photo.
                    allPhotosInCategory = if (isCurrentBW) {
                        // Newest first. For example, photos modified at times 30, 10 and 20 are
                        // ordered 30, 20, 10.
                        scanResults.blackWhitePhotos.sortedByDescending { it.dateModified }
                    } else {
                        null
                    }

                    // Update the current photos to include all photos for proper navigation
                    allPhotosInCategory?.let { photos ->
                        val newIndex = photos.indexOfFirst { it.id == currentPhoto.id }
                        // If the photo is not in the category list, the starting list and index
                        // stay as they are.
                        if (newIndex >= 0) {
                            _currentPhotos.value = photos
                            _currentIndex.value = newIndex
                        }
                    }
                }
                // Notify for the photo that's actually being viewed
                notifyPhotoChanged()
            }
        } else {
            // Notify for the initial photo if not using category-wide navigation
            notifyPhotoChanged()
        }
    }
    
    // Notify PhotoScanManager about the current visible photo
    private fun notifyPhotoChanged() {
        // notifyPhotoChanged reads the index before the list, so the list must already be swapped
        // in before the index is updated.
        val index = _currentIndex.value
        // getOrNull means an out-of-range index sends no notification instead of throwing.
        val currentPhoto = currentPhotos.value.getOrNull(index)
        if (currentPhoto != null) {
            // The viewed photo's id is published through lastError, and onCleared resets it to
            // null.
            photoScanManager.lastError.value = currentPhoto.id
        }
    }

    /**
     * Loads the next photo in the list.
     */
    fun loadNextPhoto() {
        // A group-restricted viewer never moves by step.
        if (isGroupRestricted) return
        
        val currentIdx = _currentIndex.value

        // On the last photo, or with an empty list, this does nothing.
        if (currentIdx < currentPhotos.value.size - 1) {
            _currentIndex.value = currentIdx + 1
            notifyPhotoChanged()
        }
    }

    /**
     * Loads the previous photo in the list.
     */
    fun loadPreviousPhoto() {
        if (isGroupRestricted) return
        
        val currentIdx = _currentIndex.value

        if (currentIdx > 0) {
            _currentIndex.value = currentIdx - 1
            notifyPhotoChanged()
        }
    }
    
    /**
     * The viewed-photo id is reset here so no stale id remains after the viewer goes away.
     */
    override fun onCleared() {
        super.onCleared()
        // Clear last viewed photo when ViewModel is destroyed
        photoScanManager.lastError.value = null
    }

    /**
     * Toggles the selection state of a photo by adding/removing its id in the shared selection.
     */
    fun togglePhotoSelection(photo: Photo) {
        // A new set is written back, because changing the current set in place would not emit a
        // new StateFlow value.
        val currentSelectedIds = sharedSelectedPhotos.value.toMutableSet()
        if (currentSelectedIds.contains(photo.id)) {
            currentSelectedIds.remove(photo.id)
        } else {
            currentSelectedIds.add(photo.id)
        }
        // Update the shared selection state
        sharedSelectedPhotos.value = currentSelectedIds
    }

    /**
     * Updates the current photo index.
     */
    fun updateCurrentIndex(index: Int) {
        // The index is not bounds-checked and group restriction is not applied here, unlike in the
        // step methods.
        _currentIndex.value = index
        notifyPhotoChanged()
    }
}
