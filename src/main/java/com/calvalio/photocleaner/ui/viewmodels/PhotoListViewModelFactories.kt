/*
 * Builds the photo-list ViewModels whose constructors take arguments that the default
 * ViewModelProvider cannot supply, such as the scan manager, photo lists, a context and a
 * selection flow. Each factory keeps its arguments and passes them unchanged to exactly one
 * ViewModel constructor when the provider calls create. The comparison and viewer factories hold
 * the caller's MutableStateFlow of selected ids, so ViewModels built with the same flow read and
 * write one selection set. Asking a factory for any other class throws IllegalArgumentException.
 */
package com.calvalio.photocleaner.ui.viewmodels

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.calvalio.photocleaner.data.model.Photo
import com.calvalio.photocleaner.manager.PhotoScanManager
import kotlinx.coroutines.flow.MutableStateFlow

/**
 * Container for ViewModel Factory classes used in the photo list screens.
 */
object PhotoListViewModelFactories {
    
    /**
     * Factory for PhotoComparisonViewModel.
     */
    class PhotoComparisonViewModelFactory(
        private val photoScanManager: PhotoScanManager,
        private val initialGroup: List<Photo>,
        private val context: Context,
        private val sharedSelectedPhotos: MutableStateFlow<Set<Long>>
    ) : ViewModelProvider.Factory {
        /**
         * Because of erasure the cast to T cannot be checked at runtime; the isAssignableFrom test
         * below ensures the built instance fits the requested class.
         */
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            // This passes when modelClass is PhotoComparisonViewModel or one of its supertypes,
            // such as ViewModel itself, since the check runs from modelClass toward the concrete
            // class.
            if (modelClass.isAssignableFrom(PhotoComparisonViewModel::class.java)) {
                // Arguments go in constructor order: manager, group, context, then the shared
                // selection flow.
                return PhotoComparisonViewModel(
                    photoScanManager, 
                    initialGroup, 
                    context, 
                    sharedSelectedPhotos
                ) as T
            }
            // This is reached when the provider requests a different ViewModel class from this
            // factory.
            throw IllegalArgumentException("Unknown ViewModel class")
        }
    }
    
    /**
     * Factory for PhotoViewerViewModel.
     */
    class PhotoViewerViewModelFactory(
        private val photoScanManager: PhotoScanManager,
        private val initialPhotos: List<Photo>,
        private val initialPhotoIndex: Int,
        private val sharedSelectedPhotos: MutableStateFlow<Set<Long>>,
        private val isGroupRestricted: Boolean,
        private val isFromBlackWhitePhotos: Boolean = false
    ) : ViewModelProvider.Factory {
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            if (modelClass.isAssignableFrom(PhotoViewerViewModel::class.java)) {
                // initialPhotoIndex must be a valid index into initialPhotos, because a viewer
                // that is not group-restricted reads initialPhotos[initialPhotoIndex] at start. It
                // switches to the full black-and-white list only when isFromBlackWhitePhotos is
                // true and that photo is in the scan's black-and-white results.
                return PhotoViewerViewModel(
                    photoScanManager, 
                    initialPhotos, 
                    initialPhotoIndex, 
                    sharedSelectedPhotos,
                    isGroupRestricted,
                    isFromBlackWhitePhotos
                ) as T
            }
            throw IllegalArgumentException("Unknown ViewModel class")
        }
    }
    
    /**
     * Factory for SimilarPhotosViewModel.
     */
    class SimilarPhotosViewModelFactory(
        private val photoScanManager: PhotoScanManager
    ) : ViewModelProvider.Factory {
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            if (modelClass.isAssignableFrom(SimilarPhotosViewModel::class.java)) {
                return SimilarPhotosViewModel(photoScanManager) as T
            }
            throw IllegalArgumentException("Unknown ViewModel class")
        }
    }

    /**
     * Factory for BlackWhitePhotosViewModel.
     */
    class BlackWhitePhotosViewModelFactory(
        private val photoScanManager: PhotoScanManager
    ) : ViewModelProvider.Factory {
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            if (modelClass.isAssignableFrom(BlackWhitePhotosViewModel::class.java)) {
                return BlackWhitePhotosViewModel(photoScanManager) as T
            }
            throw IllegalArgumentException("Unknown ViewModel class")
        }
    }

    /**
     * Factory for DuplicatePhotosViewModel.
     */
    class DuplicatePhotosViewModelFactory(
        private val photoScanManager: PhotoScanManager
    ) : ViewModelProvider.Factory {
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            if (modelClass.isAssignableFrom(DuplicatePhotosViewModel::class.java)) {
                return DuplicatePhotosViewModel(photoScanManager) as T
            }
            throw IllegalArgumentException("Unknown ViewModel class")
        }
    }
}
