/*
 * Drives the comparison screen for one group of photos and lets the user step to neighbouring
 * groups taken from the scan results held by photoScanManager. The current group and the index of
 * the photo in view live in local state flows. The selection set is not owned here: every toggle
 * writes into sharedSelectedPhotos, which the caller supplies. Whether the gesture guide and the
 * overlay tips show is kept in SharedPreferences. Each time the group or index changes,
 * notifyPhotoChanged writes the id of the photo in view to photoScanManager.lastError, and
 * onCleared sets it back to null.
 */
package com.calvalio.photocleaner.ui.viewmodels

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.calvalio.photocleaner.data.model.Photo
import com.calvalio.photocleaner.data.model.ScanResults
import com.calvalio.photocleaner.manager.PhotoScanManager
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/**
 * ViewModel pour la comparaison de photos
 */
class PhotoComparisonViewModel(
    private val photoScanManager: PhotoScanManager,
    private val initialGroup: List<Photo>,
    private val context: Context,
    private val sharedSelectedPhotos: MutableStateFlow<Set<Long>>
) : ViewModel() {

    private val _currentGroup = MutableStateFlow(initialGroup)
    val currentGroup = _currentGroup.asStateFlow()

    // Utilise directement le paramètre partagé
    val selectedPhotos = sharedSelectedPhotos.asStateFlow()

    /**
     * Starts true and is corrected by init once the stored flag is read.
     */
    private val _showGestureGuide = MutableStateFlow(true)
    val showGestureGuide: StateFlow<Boolean> = _showGestureGuide.asStateFlow()

    private val _showOverlayTips = MutableStateFlow(false)
    val showOverlayTips: StateFlow<Boolean> = _showOverlayTips.asStateFlow()

    /**
     * This index is not exposed. It only decides which photo id notifyPhotoChanged publishes.
     */
    private val _currentPhotoIndex = MutableStateFlow(0)

    companion object {
        private const val PREFS_NAME = "photo_comparison_prefs"
        private const val KEY_GESTURE_GUIDE_SHOWN = "gesture_guide_shown"
        private const val KEY_OVERLAY_TIPS_SHOWN = "overlay_tips_shown"
    }

    private val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    init {
        // Vérifier si l'utilisateur a déjà vu le guide de gestes
        viewModelScope.launch {
            val hasSeenGuide = prefs.getBoolean(KEY_GESTURE_GUIDE_SHOWN, false)
            _showGestureGuide.value = !hasSeenGuide
            notifyPhotoChanged()
        }
    }

    /**
     * Groups are matched by comparing id sets in both directions, so order and repeats do not
     * matter. Duplicate groups are checked before similar ones. The returned list has each group
     * sorted newest first by dateModified, and the groups are ordered by their newest photo. For
     * example, [A(5), B(9)] and [C(7)] become [[B, A], [C]]. The method returns null when the
     * current group is in neither list.
     */
    private fun getSortedGroups(results: ScanResults): List<List<Photo>>? {
        // D'abord vérifier dans les groupes de photos en double
        val duplicateGroup = results.duplicateGroups.findLast { group ->
            group.map { it.id }.containsAll(currentGroup.value.map { it.id }) &&
                    currentGroup.value.map { it.id }.containsAll(group.map { it.id })
        }
        if (duplicateGroup != null) {
            return results.duplicateGroups
                .map { group -> group.sortedByDescending { it.dateModified } }
                .sortedByDescending { it.first().dateModified }
        }

        // Si pas trouvé, vérifier dans les groupes de photos similaires
        val similarGroup = results.similarGroups.findLast { group ->
            group.map { it.id }.containsAll(currentGroup.value.map { it.id }) &&
                    currentGroup.value.map { it.id }.containsAll(group.map { it.id })
        }
        if (similarGroup != null) {
            return results.similarGroups
                .map { group -> group.sortedByDescending { it.dateModified } }
                .sortedByDescending { it.first().dateModified }
        }

        return null
    }

    private fun notifyPhotoChanged() {
        // getOrNull makes an index outside the group do nothing instead of throwing.
        currentGroup.value.getOrNull(_currentPhotoIndex.value)?.let { photo ->
            photoScanManager.lastError.value = photo.id
        }
    }

    fun checkAndShowOverlayTips() {
        val hasSeenTips = prefs.getBoolean(KEY_OVERLAY_TIPS_SHOWN, false)
        if (!hasSeenTips) {
            _showOverlayTips.value = true
            // The flag is saved before the timer starts, so the tips appear only once, even if the
            // view model is cleared within the 8 seconds.
            prefs.edit().putBoolean(KEY_OVERLAY_TIPS_SHOWN, true).apply()

            // Cacher les tips après 8 secondes
            viewModelScope.launch {
                delay(8000)
                _showOverlayTips.value = false
            }
        }
    }

    fun dismissGestureGuide() {
        _showGestureGuide.value = false
        viewModelScope.launch {
            prefs.edit().putBoolean(KEY_GESTURE_GUIDE_SHOWN, true).apply()
        }
    }

    fun loadNextGroup() {
        viewModelScope.launch {
            val currentResults = photoScanManager.scanResults.value ?: return@launch
            // If no scan results exist, or the group is not in them, navigation does nothing.
            val currentGroups = getSortedGroups(currentResults) ?: return@launch
            // This uses the same two-way id-set match as getSortedGroups, so the group found there
            // is also found here.
            val currentIndex = currentGroups.indexOfFirst { group ->
                group.map { it.id }.containsAll(currentGroup.value.map { it.id }) &&
                        currentGroup.value.map { it.id }.containsAll(group.map { it.id })
            }

            // On the last group nothing changes. With three groups, index 2 stays put.
            if (currentIndex < currentGroups.size - 1) {
                _currentGroup.value = currentGroups[currentIndex + 1]
                // The photo index is reset so the new group opens on its first photo.
                _currentPhotoIndex.value = 0
                notifyPhotoChanged()
            }
        }
    }

    fun loadPreviousGroup() {
        viewModelScope.launch {
            val currentResults = photoScanManager.scanResults.value ?: return@launch
            val currentGroups = getSortedGroups(currentResults) ?: return@launch
            val currentIndex = currentGroups.indexOfFirst { group ->
                group.map { it.id }.containsAll(currentGroup.value.map { it.id }) &&
                        currentGroup.value.map { it.id }.containsAll(group.map { it.id })
            }

            // On the first group nothing changes.
            if (currentIndex > 0) {
                _currentGroup.value = currentGroups[currentIndex - 1]
                _currentPhotoIndex.value = 0
                notifyPhotoChanged()
            }
        }
    }

    override fun onCleared() {
        super.onCleared()
        // Réinitialiser l'état partagé quand le ViewModel est détruit
        photoScanManager.lastError.value = null
    }

    // Fonction pour mettre à jour la sélection de photo
    fun togglePhotoSelection(photo: Photo) {
        // A new set is built and assigned, rather than mutated in place, so the StateFlow sees a
        // different value and emits it.
        val currentSelection = sharedSelectedPhotos.value.toMutableSet()
        if (currentSelection.contains(photo.id)) {
            currentSelection.remove(photo.id)
        } else {
            currentSelection.add(photo.id)
        }
        sharedSelectedPhotos.value = currentSelection
    }

    // Mettre à jour l'index de la photo courante
    fun updateCurrentPhotoIndex(index: Int) {
        // The index is not range-checked here. notifyPhotoChanged simply skips an index that is
        // out of range.
        _currentPhotoIndex.value = index
        notifyPhotoChanged()
    }
}
