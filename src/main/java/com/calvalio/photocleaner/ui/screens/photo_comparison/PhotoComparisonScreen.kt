package com.calvalio.photocleaner.ui.screens.photo_comparison

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Checkbox
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.calvalio.photocleaner.PhotoCleanerApp
import com.calvalio.photocleaner.data.model.Photo
import com.calvalio.photocleaner.ui.viewmodels.PhotoComparisonViewModel
import com.calvalio.photocleaner.ui.viewmodels.PhotoListViewModelFactories
import image.PhotoImage
import selection.PhotoComparisonCallback
import util.formatFileSize
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun PhotoComparisonScreen(
    photos: List<Photo>,
    onBackClick: () -> Unit,
    sharedSelectedPhotos: PhotoComparisonCallback,
    model: PhotoComparisonViewModel =
            viewModel(
                    factory =
                            PhotoListViewModelFactories.PhotoComparisonViewModelFactory(
                                    (LocalContext.current.applicationContext as PhotoCleanerApp)
                                            .getPhotoScanManager(),
                                    photos,
                                    LocalContext.current
                                            .applicationContext, // Always use applicationContext in
                                    // ViewModels
                                    sharedSelectedPhotos
                            )
            )
) {
    // 状态管理
    val currentMode = remember { mutableStateOf(ComparisonMode.VERTICAL) }
    val topPhotoIndex = remember { mutableIntStateOf(0) }
    // The two indices start on the first and second photos of the group so the comparison opens on
    // two different images.
    val bottomPhotoIndex = remember { mutableIntStateOf(1) }
    val isOverlayPressed = remember { mutableStateOf(false) }
    val dividerPosition = remember { mutableFloatStateOf(0f) }
    val isOverlayVisible = remember { mutableStateOf(false) }

    // 收集状态
    val currentGroup = model.currentGroup.collectAsState()
    val selectedPhotos = model.selectedPhotos.collectAsState()
    val showGestureGuide = model.showGestureGuide.collectAsState()
    val showOverlayTips = model.showOverlayTips.collectAsState()

    // 更新当前照片索引
    LaunchedEffect(topPhotoIndex.value, bottomPhotoIndex.value, currentMode.value) {
        // The effect is keyed only on the two indices and the mode, so a change to
        // isOverlayPressed alone does not rerun it; it reads whatever value the flag holds at the
        // time a key changes.
        val currentPhoto = if (isOverlayPressed.value) {
            // 重叠对比模式下，使用顶部照片的索引
            currentGroup.value.getOrNull(topPhotoIndex.value)
        } else {
            // 原始对比模式下，使用底部照片的索引
            currentGroup.value.getOrNull(bottomPhotoIndex.value)
        }



        // getOrNull guards against indices outside the current group, for example bottomPhotoIndex
        // starting at 1 when the group holds a single photo; in that case the model is not
        // updated.
        if (currentPhoto != null) {
            // 根据当前模式和状态确定正确的索引来源
            val indexToUse = if (isOverlayPressed.value) {
                // 重叠模式下，顶部照片是当前查看的照片
                topPhotoIndex.value
            } else {
                // 原始模式下，底部照片是当前查看的照片
                bottomPhotoIndex.value
            }

            // The index passed here is chosen by the same flag as currentPhoto above, so the two
            // must stay in step if either branch changes.
            model.updateCurrentPhotoIndex(indexToUse)
        }
    }



    // 当切换到重叠模式时，检查并显示重叠对比提示
    LaunchedEffect(currentMode.value) {
        if (currentMode.value == ComparisonMode.OVERLAY) {
            // Runs each time the mode becomes OVERLAY, including on first composition if the
            // initial mode is changed to OVERLAY.
            model.checkAndShowOverlayTips()
        }
    }

    // 标题显示数据所在分组的日期（取分组内最新照片）
    val dateFormat = SimpleDateFormat("yyyy年MM月dd日", Locale.getDefault())

    // lastDate doubles as the render guard below; it is only assigned when the group has at least
    // one photo.
    var lastDate: String? = null

    // The title shows the date of the most recently modified photo in the group.
    currentGroup.value.maxByOrNull { it.dateModified }?.let {
        // dateModified is treated as seconds since the epoch, so it is multiplied by 1000 to get
        // the milliseconds Date expects; a value of 1700000000 becomes 1700000000000 ms.
        val date = dateFormat.format(Date(it.dateModified * 1000))
        lastDate = date
        date
    }


    // When the group is empty, maxByOrNull yields null, lastDate stays null and nothing at all is
    // rendered, not even the top bar with the back button.
    lastDate?.let { groupDate ->
        Scaffold(
            topBar = {
                TopAppBar(
                    title = {
                        photoComparisonTopBarTitle(groupDate, currentGroup)
                    },
                    navigationIcon = {
                        photoComparisonNavigationIcon(onBackClick)
                    },
                    actions = {
                        photoComparisonTopBarActions(currentMode)
                    }
                )
            }
        ) { innerPadding ->
            PhotoComparisonPager(
                innerPadding = innerPadding,
                dividerPosition = dividerPosition,
                isOverlayVisible = isOverlayVisible,
                model = model,
                topPhotoIndex = topPhotoIndex,
                bottomPhotoIndex = bottomPhotoIndex,
                currentMode = currentMode,
                currentGroup = currentGroup,
                selectedPhotos = selectedPhotos,
                isOverlayPressed = isOverlayPressed,
                showOverlayTips = showOverlayTips,
                showGestureGuide = showGestureGuide
            )
        }
    }
}

/**
 * 照片对比项组件
 */
@Composable
internal fun PhotoComparisonItem(
    photo: Photo,
    selected: Boolean,
    onSelect: (Boolean) -> Unit,
    modifier: Modifier = Modifier,
    onClick: (() -> Unit)? = null,
    onLongClick: (() -> Unit)? = null,
    showInfo: Boolean = true,
    index: Int? = null,
    onDoubleClick: (() -> Unit)? = null,
    infoPosition: InfoPosition = InfoPosition.TOP
) {
    var isPressed = remember {
        mutableStateOf(false)
    }


    Column(modifier = modifier, verticalArrangement = Arrangement.Top) {
        // The info bar appears either above or below the image, never both, because infoPosition
        // holds a single value.
        if (showInfo && infoPosition == InfoPosition.TOP) {
            InfoBar(photo, index, selected, onSelect)
        }
        // 图片显示区（长按/单击仅在提供对应回调时生效）
        Box(
            modifier = Modifier
                .weight(1f)
                .fillMaxWidth()
                .pointerInput(Unit) {
                    // The double-tap handler is always installed, even when onDoubleClick is null;
                    // the null case is left to photoComparisonItemDoubleTap.
                    photoComparisonItemDoubleTap(onDoubleClick)
                }
                .then(
                    if (onClick != null || onLongClick != null) {
                        // The pointerInput key is Unit, so this gesture block is not restarted
                        // when onClick or onLongClick change; it keeps the lambdas captured on
                        // first composition.
                        Modifier.pointerInput(Unit) {
                            photoComparisonItemGestures(isPressed, onLongClick, onClick)
                        }
                    } else Modifier
                )
        ) {
            // ContentScale.Fit keeps the whole photo visible inside the weighted box without
            // cropping.
            PhotoImage(
                imagePath = photo.uri,
                modifier = Modifier.fillMaxSize(),
                contentScale = ContentScale.Fit
            )
        }

        if (showInfo && infoPosition == InfoPosition.BOTTOM) {
            InfoBar(photo, index, selected, onSelect)
        }
    }
}

// 顶部/底部信息栏复用
@Composable
private fun InfoBar(
    photo: Photo,
    index: Int?,
    selected: Boolean,
    onSelect: (Boolean) -> Unit
) {
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(40.dp),
        contentAlignment = Alignment.TopStart
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 12.dp, vertical = 4.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // 左侧：序号 和 信息
            Text(
                text = buildAnnotatedString {
                    withStyle(
                        SpanStyle(
                            color = MaterialTheme.colorScheme.primary,
                            fontSize = 16.sp,
                            fontWeight = FontWeight.Bold
                        )
                    ) {
                        // index is zero-based, so it is shown plus one; a null index leaves only
                        // ". " before the details.
                        append("${index?.plus(1) ?: ""}. ")
                    }
                    withStyle(
                        SpanStyle(
                            color = MaterialTheme.colorScheme.onSurface,
                            fontSize = MaterialTheme.typography.bodySmall.fontSize
                        )
                    ) {
                        // The details read as date, dimensions and file size joined by "·", for
                        // example "2023-11-14 22:13·4000x3000·" followed by the formatted size.
                        append(
                            "${
                                SimpleDateFormat(
                                    "yyyy-MM-dd HH:mm",
                                    Locale.getDefault()
                                ).format(
                                    Date(photo.dateModified * 1000)
                                )
                            }" +
                                "·" +
                                "${photo.width}x${photo.height}" +
                                "·${photo.size.formatFileSize()}"
                        )
                    }
                },
                modifier = Modifier.weight(1f)
            )
            // The checkbox reports the new checked state straight to onSelect; the selection
            // itself is held by the caller through selected.
            Checkbox(checked = selected, onCheckedChange = onSelect)
        }
    }
}
