/*
 * Shows the duplicate-photo review screen. It collects the view model's state flows into Compose
 * state and puts the group count in the top bar. The bottom bar gets the selection count and the
 * auto-select and keep-newest controls, with the grouped photo list in between. Photo taps and
 * compare requests go out through the caller's navigation callbacks, while selection, delete
 * confirmation and deletion go to the view model. The internal functions at the end each forward
 * one action and return Unit typed as Any.
 */
package com.calvalio.photocleaner.ui.screens.duplicate_photos

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.viewmodel.compose.viewModel

import com.calvalio.photocleaner.MainActivity
import com.calvalio.photocleaner.PhotoCleanerApp
import com.calvalio.photocleaner.data.model.Photo
import com.calvalio.photocleaner.ui.components.DeleteConfirmationDialog
import com.calvalio.photocleaner.ui.components.PhotoGroupList
import com.calvalio.photocleaner.ui.components.PhotoListBottomBar
import com.calvalio.photocleaner.ui.components.PhotoListTopBar
import com.calvalio.photocleaner.ui.viewmodels.DuplicatePhotosViewModel
import com.calvalio.photocleaner.ui.viewmodels.PhotoListViewModelFactories

/**
 * 重复照片页面
 */
@Composable
fun DuplicatePhotosScreen(
    onBackClick: () -> Unit,
    onNavigateToComparison: (List<Photo>) -> Unit,
    onNavigateToViewer: (List<Photo>, Int) -> Unit,
    viewModel: DuplicatePhotosViewModel = viewModel(
        factory = PhotoListViewModelFactories.DuplicatePhotosViewModelFactory(
            (LocalContext.current.applicationContext as PhotoCleanerApp).getPhotoScanManager()
        )
    )
) {
    // Each collectAsState subscription recomposes the screen when its flow emits, so the title,
    // counts, list highlight and dialog always reflect the view model's latest state.
    val groups by viewModel.groups.collectAsState()
    val selectedPhotos by viewModel.selectedPhotos.collectAsState()
    val isAutoSelectEnabled by viewModel.isAutoSelectEnabled.collectAsState()
    val keepNewest by viewModel.keepNewest.collectAsState()
    val showDeleteDialog by viewModel.showDeleteDialog.collectAsState()
    val currentPhotoId by viewModel.currentPhotoId.collectAsState()
    // The context is read here, in composable scope, because the onConfirm lambda runs outside
    // composition; deletion casts it to MainActivity, so this screen must be hosted by that
    // activity.
    val context = LocalContext.current

    Scaffold(
        topBar = {
            PhotoListTopBar(
                title = "重复照片·${groups.size}组",
                onBackClick = onBackClick
            )
        },
        bottomBar = {
            PhotoListBottomBar(
                selectedCount = selectedPhotos.size,
                onDeleteClick = { viewModel.showDeleteConfirmation() },
                showAutoSelect = true,
                isAutoSelectEnabled = isAutoSelectEnabled,
                onAutoSelectChange = { viewModel.setAutoSelect(it) },
                keepNewest = keepNewest,
                onKeepNewestToggle = { viewModel.toggleKeepNewest() }
            )
        }
    ) { padding ->
        PhotoGroupList(
            groups = groups,
            selectedPhotos = selectedPhotos,
            onPhotoClick = { photo ->
                // 找到此照片属于哪组，然后导航到该组的照片查看器
                val clickedGroup = groups.find { group -> group.contains(photo) }
                clickedGroup?.let {
                    // 计算照片在该组中的索引
                    val initialIndex = it.indexOf(photo)
                    // The index comes from the group found by contains, so it is never -1; a photo
                    // third in its group opens the viewer at index 2. If no group contains the
                    // photo, the click does nothing.
                    onNavigateToViewer(it, initialIndex)
                }
            },
            onPhotoSelect = { photo, _ ->
                viewModel.togglePhotoSelection(photo)
            },
            onCompareClick = { group ->
                // 导航到照片对比页面
                onNavigateToComparison(group)
            },
            modifier = Modifier
                .fillMaxSize()
                .padding(padding),
            currentPhotoId = currentPhotoId
        )

        // 删除确认对话框
        if (showDeleteDialog) {
            // The dialog is drawn only while showDeleteDialog is true. Confirming passes the
            // activity to deleteSelectedPhotos, and dismissing clears the flag through
            // hideDeleteConfirmation.
            DeleteConfirmationDialog(
                selectedCount = selectedPhotos.size,
                onConfirm = { viewModel.deleteSelectedPhotos(context as MainActivity) },
                onDismiss = { viewModel.hideDeleteConfirmation() }
            )
        }
    }
}

// Callback bodies for the Java lambda classes of this screen (DuplicatePhotosFunction0, DuplicatePhotosValueFunction).
internal fun openDeleteConfirmation(viewModel: DuplicatePhotosViewModel): Any {
    // Same action as the bottom bar's delete button: it only raises the confirmation flag and
    // deletes nothing.
    viewModel.showDeleteConfirmation()
    return Unit
}

/**
 * Flips the keep-newest preference held by the view model, as the bottom bar toggle does.
 */
internal fun toggleKeepNewest(viewModel: DuplicatePhotosViewModel): Any {
    viewModel.toggleKeepNewest()
    return Unit
}

/**
 * Passes the switch state straight through, matching the bottom bar's onAutoSelectChange.
 */
internal fun setAutoSelect(viewModel: DuplicatePhotosViewModel, enabled: Boolean): Any {
    viewModel.setAutoSelect(enabled)
    return Unit
}

/**
 * Equivalent to the dialog's onDismiss; the selection is left unchanged.
 */
internal fun dismissDeleteDialog(viewModel: DuplicatePhotosViewModel): Any {
    viewModel.hideDeleteConfirmation()
    return Unit
}

/**
 * Forwards the whole group to the caller's navigation callback, as the list's onCompareClick does.
 */
internal fun navigateToComparison(group: List<Photo>, onNavigateToComparison: (List<Photo>) -> Unit): Any {
    onNavigateToComparison(group)
    return Unit
}
