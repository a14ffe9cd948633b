/*
 * Builds HomeViewModel with the given PhotoScanManager for ViewModelProvider. This is needed
 * because the ViewModel takes a constructor argument.
 */
package com.calvalio.photocleaner.ui.screens.home

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.calvalio.photocleaner.manager.PhotoScanManager

class HomeViewModelFactory(
    private val photoScanManager: PhotoScanManager
) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {

        // Any other class throws, so the unchecked cast only runs for assignable classes.
        if (modelClass.isAssignableFrom(HomeViewModel::class.java)) {
            return HomeViewModel(photoScanManager) as T
        }
        throw IllegalArgumentException("Unknown ViewModel class")
    }
}
