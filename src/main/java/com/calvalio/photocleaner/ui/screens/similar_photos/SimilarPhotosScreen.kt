/*
 * Renders the similar-photos screen from a view model's state flows. Groups, selected photos, the
 * delete-dialog flag and the current photo id are collected, so each emission recomposes the
 * scaffold. The top bar shows the group count, and the bottom bar shows the selection count plus a
 * delete action that only raises the dialog flag; the dialog then asks the view model to delete or
 * to hide itself. A photo tap opens the viewer on the first group containing that photo, at its
 * index: tapping d in groups [[a,b],[c,d]] opens [c,d] at 1, and a photo in no group does nothing.
 * Three top-level helpers each forward one call and return Unit typed as Any.
 */
package com.calvalio.photocleaner.ui.screens.similar_photos

import androidx.compose.foundation.layout.calculateEndPadding
import androidx.compose.foundation.layout.calculateStartPadding
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.lifecycle.viewmodel.compose.viewModel
import com.calvalio.photocleaner.MainActivity
import com.calvalio.photocleaner.PhotoCleanerApp
import com.calvalio.photocleaner.data.model.Photo
import com.calvalio.photocleaner.ui.components.DeleteConfirmationDialog
import com.calvalio.photocleaner.ui.components.PhotoGroupList
import com.calvalio.photocleaner.ui.components.PhotoListBottomBar
import com.calvalio.photocleaner.ui.components.PhotoListTopBar
import com.calvalio.photocleaner.ui.viewmodels.PhotoListViewModelFactories
import com.calvalio.photocleaner.ui.viewmodels.SimilarPhotosViewModel

/**
 * 相似照片屏幕
 */
@Composable
fun SimilarPhotosScreen(
    onBackClick: () -> Unit,
    onNavigateToComparison: (List<Photo>) -> Unit,
    onNavigateToViewer: (List<Photo>, Int) -> Unit,
    viewModel: SimilarPhotosViewModel = viewModel(factory = PhotoListViewModelFactories.SimilarPhotosViewModelFactory(
        (LocalContext.current.applicationContext as PhotoCleanerApp).getPhotoScanManager()))  // 使用独立的ViewModel
) {
    // 收集UI状态
    val uiState by viewModel.groups.collectAsState()
    // Selection comes from its own flow, so toggling a photo recomposes the list highlights and
    // the bottom-bar count without touching the groups.
    val selectedPhotosState by viewModel.selectedPhotos.collectAsState()
    // Only this flag decides whether the dialog is composed; showDeleteConfirmation raises it and
    // hideDeleteConfirmation clears it.
    val showDeleteDialogState by viewModel.showDeleteDialog.collectAsState()

    // 从UI状态中提取需要的数据
    val groups = uiState // 直接使用uiState作为groups
    // These are plain aliases of the delegated values, read again on every recomposition, so
    // lambdas below see the latest selection.
    val selectedPhotos = selectedPhotosState
    val showDeleteDialog = showDeleteDialogState

    // 获取当前页面查看照片ID
    val currentPhotoId by viewModel.currentPhotoId.collectAsState()

    // 获取当前Context用于删除操作
    val context = LocalContext.current

    // 主界面内容
    Scaffold(
            topBar = {
                PhotoListTopBar(
                    title = "相似照片·${groups.size}组",
                    onBackClick = onBackClick
                )
            },
            bottomBar = {
                PhotoListBottomBar(
                    selectedCount = selectedPhotos.size,
                    onDeleteClick = {
                        viewModel.showDeleteConfirmation()
                    }
                )
            }
        ) { paddingValues ->
            // 照片组列表
            PhotoGroupList(
                groups = groups,
                selectedPhotos = selectedPhotos,
                onPhotoClick = { photo ->
                    groups.find { it.contains(photo) }?.let { group ->
                        onNavigateToViewer(group, group.indexOf(photo))
                    }
                },
                onPhotoSelect = { photo, _ ->
                    viewModel.togglePhotoSelection(photo)
                },
                onCompareClick = { group ->
                    onNavigateToComparison(group)
                },
                modifier = Modifier
                    .fillMaxSize()
                    .padding(
                        start = paddingValues.calculateStartPadding(LocalLayoutDirection.current),
                        top = paddingValues.calculateTopPadding(),
                        end = paddingValues.calculateEndPadding(LocalLayoutDirection.current),
                        bottom = paddingValues.calculateBottomPadding()
                    ),
                currentPhotoId = currentPhotoId
            )

            // 删除确认对话框
            if (showDeleteDialog) {
                // Deletion receives the Compose context cast to MainActivity, so the screen must
                // be hosted by that activity or the cast throws ClassCastException. The count
                // shown is the selection size at the moment the dialog recomposes.
                DeleteConfirmationDialog(
                    selectedCount = selectedPhotos.size,
                    onConfirm = {
                        viewModel.deleteSelectedPhotos(context as MainActivity)
                    },
                    onDismiss = {
                        viewModel.hideDeleteConfirmation()
                    }
                )
            }
        }
}

// Callback bodies for the Java lambda classes of this screen (ViewModelAction, ComparisonNavigation).
internal fun openDeleteConfirmation(viewModel: SimilarPhotosViewModel): Any {
    // This has the same effect as the bottom bar's delete action: only the dialog flag changes,
    // and nothing is deleted here.
    viewModel.showDeleteConfirmation()
    // Unit is returned as Any so the function fits a callback whose result type is Any; callers
    // get no information from the value.
    return Unit
}

internal fun dismissDeleteDialog(viewModel: SimilarPhotosViewModel): Any {
    // Only the dialog flag is cleared; the current selection stays as it was.
    viewModel.hideDeleteConfirmation()
    return Unit
}

internal fun navigateToComparison(group: List<Photo>, onNavigateToComparison: (List<Photo>) -> Unit): Any {
    // The group is passed on unchanged, including photos that are not selected.
    onNavigateToComparison(group)
    return Unit
}
