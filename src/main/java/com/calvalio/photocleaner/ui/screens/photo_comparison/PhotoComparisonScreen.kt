/*
 * Shows the photos of one group two at a time, either stacked one above the other or overlaid so
 * that holding a press swaps which photo shows. PhotoComparisonScreen owns the screen-local state:
 * the mode, the two slot indices, and the press, divider and overlay flags. It also collects the
 * view model's group, selection and hint flows, and hands all of these holders to
 * PhotoComparisonPager. PhotoComparisonPager draws each slot through PhotoComparisonItem or
 * InfoBar. Gesture detectors and callback objects change the shared MutableState holders, and the
 * small top-level functions at the end are those mutations, each returning Unit as a value. A
 * LaunchedEffect reports the current slot index back to the view model whenever an index or the
 * mode changes.
 */
package com.calvalio.photocleaner.ui.screens.photo_comparison

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Checkbox
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.GraphicsLayerScope
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.calvalio.photocleaner.PhotoCleanerApp
import com.calvalio.photocleaner.R
import com.calvalio.photocleaner.data.model.Photo
import com.calvalio.photocleaner.ui.viewmodels.PhotoComparisonViewModel
import com.calvalio.photocleaner.ui.viewmodels.PhotoListViewModelFactories
import image.PhotoImage
import kotlinx.coroutines.flow.MutableStateFlow
import util.formatFileSize
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * The default view model is built from the app's photo scan manager, the photos argument, the
 * application context and the shared selection flow. The application context is cast to
 * PhotoCleanerApp, so this screen only works under that Application class.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun PhotoComparisonScreen(
    photos: List<Photo>,
    onBackClick: () -> Unit,
    sharedSelectedPhotos: MutableStateFlow<Set<Long>>,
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
    // The top slot starts on the first photo of the group.
    val topPhotoIndex = remember { mutableIntStateOf(0) }
    // The bottom slot starts on the second photo, so in a one-photo group getOrNull finds nothing
    // there and only the top slot is drawn.
    val bottomPhotoIndex = remember { mutableIntStateOf(1) }
    // True while the overlay image is held. It decides which slot counts as current below and is
    // read by the overlay layers in the pager.
    val isOverlayPressed = remember { mutableStateOf(false) }
    // These two holders are only passed on to the drag detector of the pager; nothing in this file
    // reads them.
    val dividerPosition = remember { mutableFloatStateOf(0f) }
    val isOverlayVisible = remember { mutableStateOf(false) }

    // 收集状态
    val currentGroup = model.currentGroup.collectAsState()
    // Holds photo ids; a slot's checkbox is checked when its photo's id is in this set.
    val selectedPhotos = model.selectedPhotos.collectAsState()
    val showGestureGuide = model.showGestureGuide.collectAsState()
    val showOverlayTips = model.showOverlayTips.collectAsState()

    // 更新当前照片索引
    LaunchedEffect(topPhotoIndex.value, bottomPhotoIndex.value, currentMode.value) {
        // The effect is keyed on the two indices and the mode but not on isOverlayPressed, so
        // pressing or releasing alone does not re-run it; the press state is read as it is when an
        // index or the mode changes.
        val currentPhoto = if (isOverlayPressed.value) {
            // 重叠对比模式下，使用顶部照片的索引
            currentGroup.value.getOrNull(topPhotoIndex.value)
        } else {
            // 原始对比模式下，使用底部照片的索引
            currentGroup.value.getOrNull(bottomPhotoIndex.value)
        }

        // If the chosen index is past the end of the group, for example bottom index 1 in a
        // one-photo group, the view model is not updated.
        if (currentPhoto != null) {
            // 根据当前模式和状态确定正确的索引来源
            val indexToUse = if (isOverlayPressed.value) {
                // 重叠模式下，顶部照片是当前查看的照片
                topPhotoIndex.value
            } else {
                // 原始模式下，底部照片是当前查看的照片
                bottomPhotoIndex.value
            }

            // indexToUse follows the same branch as currentPhoto. For example, not pressed with
            // bottom index 3 calls updateCurrentPhotoIndex(3).
            model.updateCurrentPhotoIndex(indexToUse)
        }
    }

    // 当切换到重叠模式时，检查并显示重叠对比提示
    LaunchedEffect(currentMode.value) {
        // Runs on every switch into OVERLAY. The view model decides whether the tip is really
        // shown, through showOverlayTips.
        if (currentMode.value == ComparisonMode.OVERLAY) {
            model.checkAndShowOverlayTips()
        }
    }

    // 标题显示数据所在分组的日期（取分组内最新照片）
    val dateFormat = SimpleDateFormat("yyyy年MM月dd日", Locale.getDefault())

    // Stays null for an empty group. The whole Scaffold below is built inside lastDate?.let, so
    // nothing is drawn until the group has a photo.
    var lastDate: String? = null

    currentGroup.value.maxByOrNull { it.dateModified }?.let {
        // dateModified is multiplied by 1000, so it is treated as seconds since the epoch;
        // 1700000000 becomes 1700000000000 milliseconds for Date.
        val date = dateFormat.format(Date(it.dateModified * 1000))
        lastDate = date
        date
    }

    // groupDate is the newest photo's date in the pattern above. The header gets it together with
    // the live group state.
    lastDate?.let { groupDate ->
        Scaffold(
            topBar = {
                TopAppBar(
                    title = {
                        PhotoComparisonGroupHeader(groupDate, currentGroup)
                    },
                    navigationIcon = {
                        PhotoComparisonBackButton(onBackClick)
                    },
                    actions = {
                        PhotoComparisonModeButton(currentMode)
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
    // Remembered per item so it survives recomposition; only the tap and long-press detector below
    // reads or writes it.
    var isPressed = remember {
        mutableStateOf(false)
    }

    // The info bar sits above or below the image, and the image box takes all height the bar
    // leaves.
    Column(modifier = modifier, verticalArrangement = Arrangement.Top) {
        // The vertical layout passes TOP for the upper slot and BOTTOM for the lower one, so each
        // bar sits at the outer edge of the screen.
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
                    // the null case is left to detectDoubleTapGestures.
                    detectDoubleTapGestures(onDoubleClick)
                }
                .then(
                    if (onClick != null || onLongClick != null) {
                        // This detector is added only when a click or long-click callback is
                        // given. Its Unit key means the gesture coroutine is not restarted on
                        // recomposition, so it keeps the callbacks it first captured.
                        Modifier.pointerInput(Unit) {
                            photoComparisonItemGestures(isPressed, onLongClick, onClick)
                        }
                    } else Modifier
                )
        ) {
            // ContentScale.Fit keeps the whole photo inside the weighted box, leaving empty bands
            // when the aspect ratios differ.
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
    // The fixed 40 dp height keeps the image area the same size for every photo, whatever the text
    // length.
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
                    // The number is drawn bold in the primary colour at 16 sp; the details that
                    // follow use the smaller body style.
                    withStyle(
                        SpanStyle(
                            color = MaterialTheme.colorScheme.primary,
                            fontSize = 16.sp,
                            fontWeight = FontWeight.Bold
                        )
                    ) {
                        // The index is zero-based and shown one-based, so index 0 prints "1. "; a
                        // null index prints only ". ".
                        append("${index?.plus(1) ?: ""}. ")
                    }
                    withStyle(
                        SpanStyle(
                            color = MaterialTheme.colorScheme.onSurface,
                            fontSize = MaterialTheme.typography.bodySmall.fontSize
                        )
                    ) {
                        // Joins date, size in pixels and file size with middle dots, for example
                        // "…·4000x3000·…". As in the title, dateModified is taken as seconds.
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
            // onSelect receives the new checked value. The pager's callbacks pass it to
            // PhotoComparisonToggleFunction.
            Checkbox(checked = selected, onCheckedChange = onSelect)
        }
    }
}

/**
 * 对比内容：上下对比或重叠对比两张照片，上下拖动切换分组，首次进入时显示手势引导
 */
@Composable
private fun PhotoComparisonPager(
    innerPadding: PaddingValues,
    dividerPosition: MutableFloatState,
    isOverlayVisible: MutableState<Boolean>,
    model: PhotoComparisonViewModel,
    topPhotoIndex: MutableIntState,
    bottomPhotoIndex: MutableIntState,
    currentMode: MutableState<ComparisonMode>,
    currentGroup: State<List<Photo>>,
    selectedPhotos: State<Set<Long>>,
    isOverlayPressed: MutableState<Boolean>,
    showOverlayTips: State<Boolean>,
    showGestureGuide: State<Boolean>
) {
    // These per-slot flags are only handed to that slot's swipe detector.
    val topSwiping = remember { mutableStateOf(false) }
    // A separate flag for the bottom slot keeps a swipe on one slot from sharing state with the
    // other.
    val bottomSwiping = remember { mutableStateOf(false) }
    // Either photo is null when its index lies outside the group, and that slot is then skipped.
    val top = currentGroup.value.getOrNull(topPhotoIndex.intValue)
    val bottom = currentGroup.value.getOrNull(bottomPhotoIndex.intValue)
    // The drag detector covers the whole content area in both modes. With a Unit key it keeps the
    // holders it captured first.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .padding(innerPadding)
            .pointerInput(Unit) {
                // The detector gets the divider and overlay holders, the view model and both slot
                // indices, so it can change the slots directly.
                detectPhotoComparisonDrag(dividerPosition, isOverlayVisible, model, topPhotoIndex, bottomPhotoIndex)
            }
    ) {
        Column(modifier = Modifier.fillMaxSize()) {
            // In vertical mode, the two weighted slots share the height left after the 48 dp swap
            // strip. If one photo is missing, the other takes all of it.
            if (currentMode.value == ComparisonMode.VERTICAL) {
                top?.let {
                    PhotoComparisonItem(
                        photo = it,
                        selected = it.id in selectedPhotos.value,
                        onSelect = { checked -> PhotoComparisonToggleFunction(model, currentGroup, topPhotoIndex, 0).invoke(checked) },
                        modifier = Modifier.weight(1f).pointerInput(Unit) {
                            // The top slot's switch callback is given bottomPhotoIndex as the
                            // other slot. The bottom slot, below, is given topPhotoIndex.
                            detectSwipeGestures(
                                topSwiping,
                                { PhotoComparisonIndexFunction0(topPhotoIndex, currentGroup, 1).invoke() },
                                { PhotoComparisonSwitchFunction0(topPhotoIndex, currentGroup, bottomPhotoIndex).invoke() }
                            )
                        },
                        index = topPhotoIndex.intValue,
                        infoPosition = InfoPosition.TOP
                    )
                }
                // The swap control sits between the two photos, on a strip of fixed height.
                Box(modifier = Modifier.fillMaxWidth().height(48.dp)) {
                    SwapPhotosButton(topPhotoIndex, bottomPhotoIndex)
                }
                // The bottom photo is drawn only when bottomPhotoIndex falls inside the group.
                bottom?.let {
                    PhotoComparisonItem(
                        photo = it,
                        selected = it.id in selectedPhotos.value,
                        onSelect = { checked -> PhotoComparisonToggleFunction(model, currentGroup, bottomPhotoIndex, 1).invoke(checked) },
                        modifier = Modifier.weight(1f).pointerInput(Unit) {
                            detectSwipeGestures(
                                bottomSwiping,
                                { PhotoComparisonIndexFunction0(bottomPhotoIndex, currentGroup, 1).invoke() },
                                { PhotoComparisonSwitchFunction0(bottomPhotoIndex, currentGroup, topPhotoIndex).invoke() }
                            )
                        },
                        index = bottomPhotoIndex.intValue,
                        infoPosition = InfoPosition.BOTTOM
                    )
                }
            } else {
                // 重叠对比：按住显示上方照片，松开显示下方照片
                top?.let {
                    // In overlay mode, the layout is the top info bar, then one shared image box,
                    // then the bottom info bar. Both checkboxes stay reachable while only one
                    // image shows.
                    InfoBar(it, topPhotoIndex.intValue, it.id in selectedPhotos.value) { checked ->
                        PhotoComparisonToggleFunction(model, currentGroup, topPhotoIndex, 2).invoke(checked)
                    }
                }
                // Only this box reacts to the press that sets isOverlayPressed; the info bars do
                // not.
                Box(
                    modifier = Modifier
                        .weight(1f)
                        .fillMaxWidth()
                        .pointerInput(Unit) { detectOverlayPress(isOverlayPressed) }
                ) {
                    // The bottom photo is drawn first and the top photo second, so the top layer
                    // lies over it. Both fill the box.
                    bottom?.let {
                        PhotoImage(
                            imagePath = it.uri,
                            modifier = Modifier.fillMaxSize().graphicsLayer { PhotoComparisonGraphicsFunction(isOverlayPressed, 1).invoke(this) }
                        )
                    }
                    // The alpha is set inside graphicsLayer, which reads isOverlayPressed in the
                    // layer phase, so a press changes what shows without rebuilding the images.
                    top?.let {
                        PhotoImage(
                            imagePath = it.uri,
                            modifier = Modifier.fillMaxSize().graphicsLayer { PhotoComparisonGraphicsFunction(isOverlayPressed, 0).invoke(this) }
                        )
                    }
                    // The tip is drawn last in the box so it lies over both photos; the view model
                    // flow turns it on and off.
                    if (showOverlayTips.value) {
                        Text(
                            text = "按住照片查看另一张，松开返回",
                            color = Color.White,
                            modifier = Modifier
                                .align(Alignment.BottomCenter)
                                .background(Color.Black.copy(alpha = 0.6f))
                                .padding(8.dp)
                        )
                    }
                }
                // The bottom bar shows bottomPhotoIndex and toggles that slot's photo.
                bottom?.let {
                    InfoBar(it, bottomPhotoIndex.intValue, it.id in selectedPhotos.value) { checked ->
                        PhotoComparisonToggleFunction(model, currentGroup, bottomPhotoIndex, 3).invoke(checked)
                    }
                }
            }
        }

        // 手势引导（只显示一次，点击任意处关闭）
        if (showGestureGuide.value) {
            // matchParentSize makes the guide cover the whole pager. Because it comes last in the
            // Box, it lies over the content and receives taps on it; a tap passes the model to
            // detectDismissGuideTap.
            Column(
                modifier = Modifier
                    .matchParentSize()
                    .background(Color.Black.copy(alpha = 0.7f))
                    .pointerInput(Unit) { detectDismissGuideTap(model) },
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // Each hint pairs an icon with a line of text, with a 24 dp gap between hints.
                Icon(
                    painter = painterResource(R.drawable.ic_swipe_up_guide),
                    contentDescription = "上滑切换到下一组",
                    tint = Color.White,
                    modifier = Modifier.size(48.dp)
                )
                Text("上滑切换到下一组", color = Color.White)
                Spacer(modifier = Modifier.height(24.dp))
                Icon(
                    painter = painterResource(R.drawable.ic_swipe_vertical),
                    contentDescription = "下滑返回上一组",
                    tint = Color.White,
                    modifier = Modifier.size(48.dp)
                )
                Text("下滑返回上一组，左右滑动切换照片", color = Color.White)
                Spacer(modifier = Modifier.height(24.dp))
                // The final line tells the user how to close the guide.
                Text("点击任意处关闭", color = Color.White)
            }
        }
    }
}

// Callback bodies for the Java lambda classes of this screen (PhotoComparisonStateFunction0,
// PhotoComparisonSwitchFunction0, PhotoComparisonIndexFunction0, PhotoComparisonIndexReader,
// PhotoComparisonIndexPairFunction0, PhotoComparisonToggleFunction, PhotoComparisonGraphicsFunction,
// PhotoComparisonEmptyFunction0). Each returns Unit as a value for the Java `return`.

internal fun raiseFlag(state: MutableState<Boolean>): Any {
    // Sets the flag even if it is already true; there is no check first.
    state.value = true
    return Unit
}

/**
 * Clears the flag unconditionally.
 */
internal fun lowerFlag(state: MutableState<Boolean>): Any {
    state.value = false
    return Unit
}

/**
 * Delegates to toggleComparisonMode and only adds the Unit return.
 */
internal fun switchComparisonMode(mode: MutableState<ComparisonMode>): Any {
    toggleComparisonMode(mode)
    return Unit
}

/**
 * Inverts the flag's current value.
 */
internal fun toggleFlag(state: MutableState<Boolean>): Any {
    state.value = !state.value
    return Unit
}

/** While the flag is raised, both slots go back to the first pair and the flag is lowered. */
internal fun resetIndicesWhenFlagged(flag: MutableState<Boolean>, first: MutableIntState, second: MutableIntState): Any {
    // When the flag is false, neither index changes. When it is true, the slots become 0 and 1 and
    // the flag is cleared, so a second call does nothing.
    if (flag.value) {
        resetIndexPair(first, second)
        flag.value = false
    }
    return Unit
}

/** Moves index to the next photo of the group that the other slot does not show, wrapping round. */
internal fun showNextUnshownPhoto(index: MutableIntState, group: State<List<Photo>>, other: MutableIntState): Any {
    // The candidates are every other index in order after the current one. For example, with size
    // 4, index 1 and other 2, the candidates are 2, 3, 0, so the index becomes 3. With size 1
    // there are no candidates. With size 2 the only candidate is the other slot's index, so
    // nothing changes.
    val size = group.value.size
    (1 until size).map { (index.intValue + it) % size }.firstOrNull { it != other.intValue }?.let { index.intValue = it }
    return Unit
}

internal fun showNextPhoto(index: MutableIntState, group: State<List<Photo>>): Any {
    val size = group.value.size
    // The size check avoids division by zero. With size 3, index 2 wraps to 0.
    if (size > 0) index.intValue = (index.intValue + 1) % size
    return Unit
}

internal fun showPreviousPhoto(index: MutableIntState, group: State<List<Photo>>): Any {
    val size = group.value.size
    // Adding size keeps the left operand non-negative before the modulo. With size 3, index 0
    // becomes (-1 + 3) % 3 = 2.
    if (size > 0) index.intValue = (index.intValue - 1 + size) % size
    return Unit
}

internal fun incrementIndex(index: MutableIntState): Any {
    // Not bounded by the group size; an index past the end makes the pager skip that slot.
    index.intValue += 1
    return Unit
}

internal fun decrementIndex(index: MutableIntState): Any {
    // Stops at zero, so decrementing from 0 leaves 0.
    index.intValue = (index.intValue - 1).coerceAtLeast(0)
    return Unit
}

internal fun resetIndexPair(first: MutableIntState, second: MutableIntState): Any {
    // Restores the same pair the screen starts with.
    first.intValue = 0
    second.intValue = 1
    return Unit
}

internal fun swapPhotos(first: MutableIntState, second: MutableIntState): Any {
    // Delegates to swapPhotoIndices and only adds the Unit return.
    swapPhotoIndices(first, second)
    return Unit
}

/** Toggles the selection of the photo a slot shows; the checkbox value itself is not needed. */
internal fun toggleSlotSelection(model: PhotoComparisonViewModel, group: State<List<Photo>>, index: MutableIntState, checked: Boolean): Any {
    // An index outside the group does nothing. The view model toggles by photo, whatever the
    // checkbox reported.
    group.value.getOrNull(index.intValue)?.let(model::togglePhotoSelection)
    return Unit
}

/** The pressed layer (the top photo) is visible only while the overlay is held. */
internal fun showWhilePressed(isPressed: MutableState<Boolean>, scope: GraphicsLayerScope): Any {
    // An alpha of 0 hides the layer but it is still laid out and still occupies the box.
    scope.alpha = if (isPressed.value) 1f else 0f
    return Unit
}

internal fun hideWhilePressed(isPressed: MutableState<Boolean>, scope: GraphicsLayerScope): Any {
    // This is the inverse of showWhilePressed: fully shown when not pressed, hidden while pressed.
    scope.alpha = if (isPressed.value) 0f else 1f
    return Unit
}

/**
 * Returns Unit as a value, like the other callback bodies, for a callback with nothing to do.
 */
internal fun doNothing(): Any = Unit
