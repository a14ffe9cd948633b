/*
 * Shows detected black-and-white screen photos in groups, inside a scaffold with a count title and
 * a delete bar. State comes from view model flows collected as Compose state. Tapping a photo
 * opens the viewer within its own group, and selecting a photo toggles it through the view model.
 * Confirming the dialog deletes the selection and needs MainActivity as the context. Three
 * top-level helpers wrap the dialog and compare callbacks and return Unit as Any.
 */
package com.calvalio.photocleaner.ui.screens.black_white_photos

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
import com.calvalio.photocleaner.data.model.Photo
import com.calvalio.photocleaner.ui.components.DeleteConfirmationDialog
import com.calvalio.photocleaner.ui.components.PhotoGroupList
import com.calvalio.photocleaner.ui.components.PhotoListBottomBar
import com.calvalio.photocleaner.ui.components.PhotoListTopBar
import com.calvalio.photocleaner.ui.viewmodels.BlackWhitePhotosViewModel
import com.calvalio.photocleaner.ui.viewmodels.PhotoListViewModelFactories

/**
 * 黑白屏照片列表界面
 * 展示所有检测到的黑白屏照片
 *
 * @param onBackClick 返回按钮点击回调，返回上一页面
 * @param onNavigateToViewer 照片查看器导航回调，携带当前分组及索引
 * @param viewModel 通过工厂注入ViewModel
 */
@Composable
fun BlackWhitePhotosScreen(
    onBackClick: () -> Unit,
    onNavigateToViewer: (List<Photo>, Int) -> Unit,
    viewModel: BlackWhitePhotosViewModel = viewModel(
        factory = PhotoListViewModelFactories.BlackWhitePhotosViewModelFactory(
            (LocalContext.current.applicationContext as com.calvalio.photocleaner.PhotoCleanerApp).getPhotoScanManager()
        )
    )
) {
    // Each collected flow recomposes the screen whenever it emits.
    val groups by viewModel.groups.collectAsState()
    val selectedPhotos by viewModel.selectedPhotos.collectAsState()
    val showDeleteDialog by viewModel.showDeleteDialog.collectAsState()
    val currentPhotoId by viewModel.currentPhotoId.collectAsState()

    // This is read during composition because onConfirm runs later from a click, where
    // LocalContext cannot be read.
    val context = LocalContext.current

    // The title sums the group sizes: groups of 3 and 2 give a total of 5.
    Scaffold(
        topBar = {
            val totalPhotos = groups.sumOf { it.size }
            PhotoListTopBar(
                title = "黑白屏照片·${totalPhotos}张",
                onBackClick = onBackClick
            )
        },
        bottomBar = {
            PhotoListBottomBar(
                selectedCount = selectedPhotos.size,
                onDeleteClick = { viewModel.showDeleteConfirmation() }
            )
        }
    ) { paddingValues ->
        PhotoGroupList(
            groups = groups,
            selectedPhotos = selectedPhotos,
            onPhotoClick = { photo ->
                // 找到照片所在分组，并在该分组内打开查看器
                val group = groups.firstOrNull { it.contains(photo) }
                if (group != null) {
                    // The photo is looked up by equality in the first group that contains it. If
                    // it occurs twice in that group, indexOf returns the first position.
                    onNavigateToViewer(group, group.indexOf(photo))
                }
            },
            onPhotoSelect = { photo, _ -> viewModel.togglePhotoSelection(photo) },
            onCompareClick = {},
            showCompareButton = false,
            modifier = Modifier
                .fillMaxSize()
                .padding(
                    start = paddingValues.calculateStartPadding(
                        LocalLayoutDirection.current
                    ),
                    end = paddingValues.calculateEndPadding(
                        LocalLayoutDirection.current
                    ),
                    top = paddingValues.calculateTopPadding(),
                    bottom = paddingValues.calculateBottomPadding()
                ),
            currentPhotoId = currentPhotoId
        )

        // The dialog stays visible until the view model clears this flag through
        // hideDeleteConfirmation or its delete flow.
        if (showDeleteDialog) {
            // The cast means this screen must be hosted directly by MainActivity; any other
            // context throws ClassCastException on confirm.
            DeleteConfirmationDialog(
                selectedCount = selectedPhotos.size,
                onConfirm = { viewModel.deleteSelectedPhotos(context as MainActivity) },
                onDismiss = { viewModel.hideDeleteConfirmation() }
            )
        }
    }
}

// Callback bodies for the Java lambda classes of this screen (BlackWhitePhotosFunction0, BlackWhitePhotosListFunction).
internal fun openDeleteConfirmation(viewModel: BlackWhitePhotosViewModel): Any {
    // Unit is returned typed as Any so that callers expecting a value-returning callback get one.
    viewModel.showDeleteConfirmation()
    return Unit
}

/**
 * This mirrors onDismiss above and only clears the dialog flag.
 */
internal fun dismissDeleteDialog(viewModel: BlackWhitePhotosViewModel): Any {
    viewModel.hideDeleteConfirmation()
    return Unit
}

/**
 * The group is discarded, matching the empty onCompareClick used on this screen.
 */
internal fun ignoreCompareClick(photos: List<Photo>): Any = Unit
