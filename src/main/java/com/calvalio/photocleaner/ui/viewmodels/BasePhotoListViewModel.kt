/*
 * Shared base for screens that show photos in groups and let the user pick some to delete.
 * Subclasses fill _groups through loadGroups, which runs at construction. The selection is a set
 * of photo ids: auto-select rebuilds it from the groups, and manual toggles edit one id at a time.
 * The keep-newest choice is restored from SharedPreferences and saved back to it. The id the scan
 * manager reports through lastError is mirrored into currentPhotoId, and deletion is handed to the
 * activity.
 */
package com.calvalio.photocleaner.ui.viewmodels

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.calvalio.photocleaner.MainActivity
import com.calvalio.photocleaner.data.model.Photo
import com.calvalio.photocleaner.manager.PhotoScanManager
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

abstract class BasePhotoListViewModel(
    protected val photoScanManager: PhotoScanManager
) : ViewModel() {
    protected val _groups = MutableStateFlow<List<List<Photo>>>(emptyList())
    val groups: StateFlow<List<List<Photo>>> = _groups

    protected val _selectedPhotos = MutableStateFlow<Set<Long>>(emptySet())
    val selectedPhotos: StateFlow<Set<Long>> = _selectedPhotos

    protected val _isAutoSelectEnabled = MutableStateFlow(false)
    val isAutoSelectEnabled: StateFlow<Boolean> = _isAutoSelectEnabled
    
    protected val _keepNewest = MutableStateFlow(false)
    val keepNewest: StateFlow<Boolean> = _keepNewest

    protected val _showDeleteDialog = MutableStateFlow(false)
    val showDeleteDialog: StateFlow<Boolean> = _showDeleteDialog

    protected val _currentPhotoId = MutableStateFlow<Long?>(null)
    val currentPhotoId: StateFlow<Long?> = _currentPhotoId

    /**
     * loadGroups runs during base construction, before subclass property initializers, so
     * overrides must not depend on subclass fields.
     */
    init {
        loadGroups()
        loadAutoSelectPreference()
        viewModelScope.launch {
            photoScanManager.lastError.collect { photoId ->
                _currentPhotoId.value = photoId
            }
        }
    }
    
    /**
     * Only keep-newest is restored from storage; auto-select always starts off.
     */
    private fun loadAutoSelectPreference() {
        viewModelScope.launch {
            val prefs = photoScanManager.context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
            _keepNewest.value = prefs.getBoolean(KEY_KEEP_NEWEST, false)
        }
    }

    protected abstract fun loadGroups()

    fun setAutoSelect(enabled: Boolean) {
        _isAutoSelectEnabled.value = enabled
        // Turning auto-select off clears every selection, including manual picks.
        if (enabled) {
            autoSelectPhotos()
        } else {
            _selectedPhotos.value = emptySet()
        }
    }
    
    /**
     * Basic auto-select implementation; subclasses may override it.
     */
    open fun autoSelectPhotos() {
        val photosToSelect = mutableSetOf<Long>()
        // With keep-newest on, a group of 3 selects its last 2; with it off, its first 2, keeping
        // the oldest. Empty groups add nothing.
        _groups.value.forEach { group ->
            if (_keepNewest.value) {
                // Keep newest selected - skip first photo
                photosToSelect.addAll(group.drop(1).map { it.id })
            } else {
                // Keep oldest selected - skip last photo
                photosToSelect.addAll(group.dropLast(1).map { it.id })
            }
        }
        // Replaces the whole selection, so earlier manual toggles are lost.
        _selectedPhotos.value = photosToSelect
    }
    
    fun toggleKeepNewest() {
        // The flag flips first so that both the saved value and the re-selection use the new
        // setting.
        _keepNewest.value = !_keepNewest.value
        // Save preference to SharedPreferences
        viewModelScope.launch {
            val prefs = photoScanManager.context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
            prefs.edit().putBoolean(KEY_KEEP_NEWEST, _keepNewest.value).apply()
        }
        // If auto-select is enabled, update selection with new keep_newest value
        if (_isAutoSelectEnabled.value) {
            autoSelectPhotos()
        }
    }

    fun togglePhotoSelection(photo: Photo) {
        // Builds a new set because the StateFlow ignores values equal to the current one.
        val newSet = _selectedPhotos.value.toMutableSet()
        if (newSet.contains(photo.id)) {
            newSet.remove(photo.id)
        } else {
            newSet.add(photo.id)
        }
        _selectedPhotos.value = newSet
    }

    fun showDeleteConfirmation() {
        _showDeleteDialog.value = true
    }

    fun hideDeleteConfirmation() {
        _showDeleteDialog.value = false
    }

    fun deleteSelectedPhotos(activity: MainActivity) {
        viewModelScope.launch {
            // The ids are captured when the coroutine runs; with none selected, the dialog is left
            // as it is.
            val selectedIds = _selectedPhotos.value
            if (selectedIds.isEmpty()) return@launch
            activity.handleDeletePhotos(selectedIds)
            // The dialog and the selection reset only after handleDeletePhotos returns.
            _showDeleteDialog.value = false
            _selectedPhotos.value = emptySet()
        }
    }

    /**
     * Exposes the writable selection flow, so callers outside the class can replace the selection
     * directly.
     */
    val selectedPhotosMutableFlow: MutableStateFlow<Set<Long>> get() = _selectedPhotos
    
    companion object {
        private const val PREFS_NAME = "photo_list_prefs"
        private const val KEY_KEEP_NEWEST = "keep_newest"
    }
}
