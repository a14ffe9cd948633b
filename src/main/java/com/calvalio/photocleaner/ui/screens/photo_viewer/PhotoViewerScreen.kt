/*
 * Shows a pager of photos whose list, index and selection come from a PhotoViewerViewModel, by
 * default built with the scan manager and the caller's selection flow. Two effects keep the pager
 * page and the view-model index in step, one in each direction. A zoom mode stops paging, starts
 * at 2x and lets pinch and pan move the page. Back is intercepted while zoomed.
 */
package com.calvalio.photocleaner.ui.screens.photo_viewer

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectTransformGestures
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.PagerState
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.material3.Checkbox
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.GraphicsLayerScope
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.viewmodel.compose.viewModel
import com.calvalio.photocleaner.PhotoCleanerApp
import com.calvalio.photocleaner.data.model.Photo
import com.calvalio.photocleaner.ui.viewmodels.PhotoListViewModelFactories
import com.calvalio.photocleaner.ui.viewmodels.PhotoViewerViewModel
import image.PhotoImage
import kotlinx.coroutines.flow.MutableStateFlow

/**
 * 照片查看器：左右翻页浏览分组内的照片（从黑白屏照片进入时浏览全部黑白屏照片），可选择照片、缩放查看
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun PhotoViewerScreen(
    photos: List<Photo>,
    initialIndex: Int,
    selectedPhotos: MutableStateFlow<Set<Long>>,
    onBackClick: () -> Unit,
    isBlackWhite: Boolean,
    isSimilar: Boolean,
    viewModel: PhotoViewerViewModel = viewModel(
        factory = PhotoListViewModelFactories.PhotoViewerViewModelFactory(
            (LocalContext.current.applicationContext as PhotoCleanerApp).getPhotoScanManager(),
            photos,
            initialIndex,
            selectedPhotos,
            isGroupRestricted = !isBlackWhite,
            isFromBlackWhitePhotos = isBlackWhite
        )
    )
) {
    // Kept as a State rather than delegated, because the lambda objects below read .value when
    // they run and so see the current list.
    val photosState = viewModel.currentPhotos.collectAsState()
    val currentIndex by viewModel.currentIndex.collectAsState()
    val selected by viewModel.selectedPhotos.collectAsState()
    // initialPage is used only when the state is first created. The page-count lambda is read
    // again later and must yield an Int, so the count follows the list.
    val pagerState = rememberPagerState(initialPage = currentIndex) {
        PhotoViewerStateLambda(photosState, 3).invoke() as Int
    }
    val isZoomMode = remember { mutableStateOf(false) }
    val scale = remember { mutableFloatStateOf(1f) }
    val offsetX = remember { mutableFloatStateOf(0f) }
    val offsetY = remember { mutableFloatStateOf(0f) }

    // The black-and-white view model swaps in the whole list and a new index after it starts.
    LaunchedEffect(currentIndex) {
        // The check stops a loop. After a swipe to page 4, the second effect publishes 4; if
        // currentIndex then becomes 4, this effect finds the pager already there and does nothing.
        if (pagerState.currentPage != currentIndex) pagerState.scrollToPage(currentIndex)
    }
    // Publishes the viewed photo, which the lists highlight and scroll to.
    LaunchedEffect(pagerState.currentPage) {
        viewModel.updateCurrentIndex(pagerState.currentPage)
    }
    // 进入缩放时放大两倍，退出缩放时复位
    LaunchedEffect(isZoomMode.value) {
        // The offsets reset on every switch, so leaving zoom also drops any pan.
        scale.floatValue = if (isZoomMode.value) 2f else 1f
        offsetX.floatValue = 0f
        offsetY.floatValue = 0f
    }
    // Enabled only while zoomed, so back is taken here then and goes to normal navigation
    // otherwise.
    BackHandler(enabled = isZoomMode.value) { PhotoViewerStateLambda(isZoomMode, 1).invoke() }

    // The title counts from one, so pager page 2 of ten photos reads "3/10"; an empty list shows
    // PhotoViewerEmptyContent instead.
    Scaffold(
        topBar = {
            TopAppBar(
                title = {
                    if (photosState.value.isEmpty()) PhotoViewerEmptyContent()
                    else Text("${pagerState.currentPage + 1}/${photosState.value.size}")
                },
                navigationIcon = {
                    IconButton(onClick = onBackClick) { PhotoViewerBackIcon() }
                },
                actions = {
                    if (isZoomMode.value) {
                        IconButton(onClick = { PhotoViewerStateLambda(isZoomMode, 1).invoke() }) { PhotoViewerCloseIcon() }
                    } else {
                        TextButton(onClick = { PhotoViewerStateLambda(isZoomMode, 0).invoke() }) { Text("缩放") }
                        // getOrNull covers a page past the end of the list, and == true turns a
                        // missing photo into an unchecked box.
                        Checkbox(
                            checked = photosState.value.getOrNull(pagerState.currentPage)?.let { it.id in selected } == true,
                            onCheckedChange = { PhotoViewerPageLambda(viewModel, pagerState, photosState, 0).invoke(it) }
                        )
                    }
                }
            )
        }
    ) { padding ->
        HorizontalPager(
            state = pagerState,
            modifier = Modifier.fillMaxSize().padding(padding),
            userScrollEnabled = !isZoomMode.value
        ) { page ->
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .pointerInput(isZoomMode.value) {
                        // pointerInput restarts its block when isZoomMode changes; outside zoom it
                        // installs no detector, which leaves taps to the photo's clickable.
                        if (isZoomMode.value) {
                            // Scale is clamped to 1–5: at 4x a pinch of 1.5 gives 6, which is
                            // stored as 5. The offsets grow with each pan and have no bound.
                            detectTransformGestures { _, pan, zoom, _ ->
                                scale.floatValue = (scale.floatValue * zoom).coerceIn(1f, 5f)
                                offsetX.floatValue += pan.x
                                offsetY.floatValue += pan.y
                            }
                        }
                    }
                    .graphicsLayer { PhotoViewerPageLambda(scale, offsetX, offsetY, 1).invoke(this) }
            ) {
                // getOrNull leaves a page blank if the list is shorter than the pager's count at
                // that moment.
                photosState.value.getOrNull(page)?.let {
                    PhotoContent(it) { PhotoViewerStateLambda(isZoomMode, 2).invoke() }
                }
            }
        }
    }
}

/**
 * 单页照片内容，点击切换缩放模式
 */
@Composable
fun PhotoContent(photo: Photo, onClick: () -> Unit) {
    Box(
        modifier = Modifier.fillMaxSize().clickable(onClick = onClick),
        contentAlignment = Alignment.Center
    ) {
        // Fit shows the whole photo inside the page and keeps its aspect ratio.
        PhotoImage(imagePath = photo.uri, modifier = Modifier.fillMaxSize(), contentScale = ContentScale.Fit)
    }
}

// Callback bodies for the Java lambda classes of this screen (PhotoViewerPageLambda, PhotoViewerStateLambda).
// Each returns Unit (or the page count) as a value for the Java `return`.

internal fun toggleCurrentPhotoSelection(viewModel: PhotoViewerViewModel, pagerState: PagerState, photos: State<List<Photo>>, checked: Boolean): Any {
    // The checkbox's new value is not used. The current photo, if the page has one, is toggled in
    // the view model.
    photos.value.getOrNull(pagerState.currentPage)?.let(viewModel::togglePhotoSelection)
    return Unit
}

/** Enters zoom mode. */
internal fun enterZoomMode(isZoomMode: MutableState<Boolean>): Any {
    isZoomMode.value = true
    return Unit
}

/** Leaves zoom mode. */
internal fun leaveZoomMode(isZoomMode: MutableState<Boolean>): Any {
    isZoomMode.value = false
    return Unit
}

/** A tap on the photo switches zoom mode on or off. */
internal fun toggleZoomMode(isZoomMode: MutableState<Boolean>): Any {
    isZoomMode.value = !isZoomMode.value
    return Unit
}

/**
 * Returned as Any so a Java caller can cast it back, as the pager's count lambda does.
 */
internal fun pageCount(photos: State<List<Photo>>): Any = photos.value.size

internal fun applyGraphicsLayer(scale: MutableFloatState, offsetX: MutableFloatState, offsetY: MutableFloatState, scope: GraphicsLayerScope): Any {
    // The same shared scale and offsets apply to whichever page draws. Reading them inside the
    // layer block updates the drawing without recomposing.
    scope.scaleX = scale.floatValue
    scope.scaleY = scale.floatValue
    scope.translationX = offsetX.floatValue
    scope.translationY = offsetY.floatValue
    return Unit
}
