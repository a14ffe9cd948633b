/*
 * Compose building blocks for a photo-cleaning screen: a bottom bar with a delete button and an
 * optional keep-newest/oldest auto-select control, a top bar, a delete confirmation dialog, and a
 * grouped photo grid with its own scrollbar. PhotoGroupList puts each group in a LazyColumn row
 * and renders it through PhotoGroup, which lays PhotoItem cells in a three-column grid of fixed
 * height. Selection lives with the caller as a set of photo ids, and every change flows back
 * through callbacks. The scrollbar and the scroll-to-photo logic estimate heights from the same
 * constants PhotoGroup uses: 56dp headers, three columns, 2dp cell gaps, and 4dp group gaps and
 * padding. Those numbers must change together.
 */
package com.calvalio.photocleaner.ui.components

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.gestures.detectVerticalDragGestures
import androidx.compose.foundation.gestures.scrollBy
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CheckboxDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import com.calvalio.photocleaner.data.model.Photo
import image.UriImage
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * 照片列表底部操作栏
 * @param selectedCount 已选数量
 * @param onDeleteClick 删除按钮回调
 * @param showAutoSelect 是否显示自动选择开关
 * @param isAutoSelectEnabled 自动选择是否开启
 * @param onAutoSelectChange 自动选择状态改变回调
 * @param keepNewest 是否保留最新的照片（true:保留最新, false:保留最旧）
 * @param onKeepNewestToggle 切换保留策略的回调
 */
@Composable
fun PhotoListBottomBar(
    selectedCount: Int,
    onDeleteClick: () -> Unit,
    showAutoSelect: Boolean = false,
    isAutoSelectEnabled: Boolean = false,
    onAutoSelectChange: ((Boolean) -> Unit)? = null,
    keepNewest: Boolean = false,
    onKeepNewestToggle: (() -> Unit)? = null
) {
    Surface(
        modifier = Modifier
            .fillMaxWidth()
            .height(64.dp),
        shadowElevation = 8.dp
    ) {
        Box(
            modifier = Modifier
                .fillMaxSize()
                .padding(horizontal = 16.dp)
        ) {
            // 自动选择开关（仅在显示自动选择且回调齐全时显示）
            if (showAutoSelect && onAutoSelectChange != null && onKeepNewestToggle != null) {
                // Tapping anywhere in this row, label included, calls onKeepNewestToggle. The
                // Switch reports its own changes through onAutoSelectChange, so the strategy and
                // the on/off state are two separate callbacks.
                Row(
                    modifier = Modifier
                        .align(Alignment.CenterStart)
                        .clickable(onClick = onKeepNewestToggle),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Text(
                        text = buildAnnotatedString {
                            append("保留\uD83D\uDD04")
                            withStyle(
                                style = SpanStyle(
                                    fontWeight = FontWeight.Bold,
                                    textDecoration = TextDecoration.Underline
                                )
                            ) {
                                // The underlined word shows which end of each group is kept and
                                // flips with keepNewest.
                                append(if (keepNewest) "最新" else "最旧")
                            }
                            append("照片")
                        }
                    )
                    Spacer(Modifier.width(8.dp))
                    Switch(
                        checked = isAutoSelectEnabled,
                        onCheckedChange = onAutoSelectChange
                    )
                }
            }

            //选中时才可以点击删除
            Button(
                onClick = onDeleteClick,
                enabled = selectedCount > 0,
                modifier = Modifier.align(Alignment.CenterEnd)
            ) {
                // The count is shown even at zero, when the button is disabled by the check above.
                Text("删除 $selectedCount")
            }
        }
    }
}

/**
 * A top app bar whose text-only "<" navigation button calls onBackClick.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun PhotoListTopBar(
    title: String,
    onBackClick: () -> Unit
) {
    TopAppBar(
        title = { Text(title) },
        navigationIcon = {
            IconButton(onClick = onBackClick) {
                Text("<")
            }
        }
    )
}

/**
 * 删除确认对话框
 */
@Composable
fun DeleteConfirmationDialog(
    selectedCount: Int,
    onConfirm: () -> Unit,
    onDismiss: () -> Unit
) {
    // Both tapping outside the dialog and pressing cancel call onDismiss. The count is only
    // displayed here, and no deletion happens in this function.
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            TextButton(onClick = onConfirm) {
                Text("确认")
            }
        },
        dismissButton = {
            TextButton(onClick = onDismiss) {
                Text("取消")
            }
        },
        title = {
            Text("删除确认")
        },
        text = {
            Text("是否确认删除这${selectedCount}张照片？")
        }
    )
}

/**
 * Renders one group as a title row and a non-scrolling grid tall enough for every photo, so the
 * enclosing LazyColumn does all the scrolling. An empty list renders nothing.
 */
@Composable
fun PhotoGroup(
    photos: List<Photo>,
    selectedPhotos: Set<Long>,
    onPhotoClick: (Photo) -> Unit,
    onPhotoSelect: (Photo, Boolean) -> Unit,
    onCompareClick: () -> Unit,
    showCompareButton: Boolean = true,
    targetPhotoId: Long? = null,
    onPhotoLongClick: ((Photo) -> Unit)? = null
) {
    // The format has day precision and uses the default time zone, so photos on the same calendar
    // day compare equal below.
    val dateFormat = SimpleDateFormat("yyyy年MM月dd日", Locale.getDefault())
    // 获取最新时间作为标头
    val latestPhoto = photos.maxByOrNull { it.dateModified }
    // dateModified is treated as seconds and multiplied by 1000 for Date. If the list is empty,
    // maxByOrNull gives null and the function returns before drawing anything.
    val dateString = latestPhoto?.let { dateFormat.format(Date(it.dateModified * 1000)) } ?: return
    // 检查是否包含不同日期的照片，有则日期后缀加“与更早”
    val hasMultipleDates = photos.any { photo ->
        dateFormat.format(Date(photo.dateModified * 1000)) != dateString
    }
    // The newest photo sets the date, so any differing photo is from an earlier day. A group
    // spanning two days therefore gets the "与更早" suffix.
    val groupTitle = if (hasMultipleDates) "${dateString}与更早" else dateString

    Column(
        modifier = Modifier.fillMaxWidth()
    ) {
        // 组标题行
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .height(56.dp)
                .padding(horizontal = 16.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(
                text = groupTitle,
                style = MaterialTheme.typography.titleMedium
            )

            // 对比按钮
            if (showCompareButton) {
                TextButton(
                    onClick = onCompareClick,
                    colors = ButtonDefaults.textButtonColors(
                        contentColor = MaterialTheme.colorScheme.primary
                    )
                ) {
                    Text("对比")
                }
            }
        }

        // 网格高度：每行边长乘行数，加上行间距
        val rows = (photos.size + 2) / 3
        // Rows use ceiling division: 7 photos give (7+2)/3 = 3 rows, and 3 photos give 1 row.
        // Because empty groups return early, rows is at least 1, so the spacing term below is
        // never negative.
        val spacing = 2.dp
        val horizontalPadding = 14.dp
        // Two 14dp paddings plus two 2dp gaps take 32dp. On a 360dp-wide screen each cell is 328/3
        // ≈ 109.3dp, which equals the itemSize that PhotoGroupList computes.
        val cellSize = (LocalConfiguration.current.screenWidthDp.dp - horizontalPadding * 2 - spacing * 2) / 3
        // The grid needs an explicit height because a vertically scrolling grid inside a
        // LazyColumn item cannot take unbounded height. For example, 3 rows of 109.3dp plus 2 gaps
        // of 2dp give about 332dp.
        val gridHeight = spacing * (rows - 1) + cellSize * rows

        // 照片网格
        LazyVerticalGrid(
            columns = GridCells.Fixed(3),
            modifier = Modifier
                .fillMaxWidth()
                .height(gridHeight),
            contentPadding = PaddingValues(horizontal = horizontalPadding),
            verticalArrangement = Arrangement.spacedBy(spacing),
            horizontalArrangement = Arrangement.spacedBy(spacing)
        ) {
            items(photos) { photo ->
                val isSelected = selectedPhotos.contains(photo.id)
                // Every cell whose id equals targetPhotoId gets the highlight border in PhotoItem.
                val isTarget = targetPhotoId == photo.id

                // 照片项
                PhotoItem(
                    photo = photo,
                    isSelected = isSelected,
                    onClick = { onPhotoClick(photo) },
                    onLongClick = onPhotoLongClick?.let { { it(photo) } },
                    onSelect = { onPhotoSelect(photo, it) },
                    modifier = Modifier.fillMaxSize(),
                    isTarget = isTarget
                )
            }
        }
    }
}

/**
 * Shows all groups in one scrolling list. It scrolls to currentPhotoId whenever that id changes,
 * and overlays a fading, draggable scrollbar driven by estimated content height.
 */
@Composable
fun PhotoGroupList(
    groups: List<List<Photo>>,
    selectedPhotos: Set<Long>,
    onPhotoClick: (Photo) -> Unit,
    onPhotoSelect: (Photo, Boolean) -> Unit,
    onCompareClick: (List<Photo>) -> Unit, //参数为该组的全部照片
    showCompareButton: Boolean = true,
    modifier: Modifier = Modifier,
    currentPhotoId: Long? = null,
    onPhotoLongClick: ((Photo) -> Unit)? = null
) {
    val listState = rememberLazyListState()
    val coroutineScope = rememberCoroutineScope()
    // 网格单元格边长
    val itemSize = (LocalConfiguration.current.screenWidthDp.dp - 32.dp) / 3
    // Density converts between dp and px for the scroll offset, the thumb position and the drag
    // mapping.
    val density = LocalDensity.current

    var showScrollbar by remember { mutableStateOf(false) }
    // Holds the pending one-second hide timer. It is cancelled when scrolling or a drag starts, so
    // an older timer cannot hide the bar mid-interaction.
    var scrollJob by remember { mutableStateOf<Job?>(null) }
    // isDragging and isPressed are always set together by the thumb's drag callbacks.
    var isDragging by remember { mutableStateOf(false) }
    var isPressed by remember { mutableStateOf(false) }

    // When scrolling starts, the bar is shown and any pending hide is cancelled. When scrolling
    // stops outside a drag, the bar hides one second later. If scrolling stops during a drag, no
    // timer starts here; onDragEnd or onDragCancel starts it instead.
    LaunchedEffect(listState) {
        snapshotFlow { listState.isScrollInProgress }
            .collect { isScrolling ->
                if (isScrolling) {
                    scrollJob?.cancel()
                    showScrollbar = true
                } else if (!isDragging && !isPressed) {
                    scrollJob?.cancel()
                    scrollJob = coroutineScope.launch {
                        delay(1000)
                        showScrollbar = false
                    }
                }
            }
    }

    // 滚动到目标照片
    LaunchedEffect(currentPhotoId) {
        // A null id means nothing to scroll to.
        if (currentPhotoId != null) {
            var targetGroupIndex = -1
            var targetItemIndex = -1
            // Searches every group for the id. If it appears more than once, the last match wins.
            // The effect is keyed only on the id, so changes to groups alone do not rerun it.
            groups.forEachIndexed { groupIndex, group ->
                group.forEachIndexed { itemIndex, photo ->
                    if (photo.id == currentPhotoId) {
                        targetGroupIndex = groupIndex
                        targetItemIndex = itemIndex
                    }
                }
            }
            // An id that is not in any group leaves the scroll position unchanged.
            if (targetGroupIndex != -1) {
                // scrollToItem needs a layout pass, and that suspends. Launching in the remembered
                // scope keeps the scroll running even if currentPhotoId changes and restarts this
                // effect.
                coroutineScope.launch {
                    // 目标照片所在行的偏移
                    val rowOffset = with(density) { (itemSize * (targetItemIndex / 3)).roundToPx() }
                    // The LazyColumn index is the group index, and the offset skips the rows above
                    // the target. For example, item 7 is in row 7/3 = 2, giving an offset of 2 ×
                    // itemSize. Since the 56dp header and the 2dp row gaps are not counted, the
                    // target row ends up 56dp plus 2dp per earlier row below the viewport top.
                    listState.scrollToItem(
                        index = targetGroupIndex,
                        scrollOffset = rowOffset
                    )
                }
            }
        }
    }

    Box(
        modifier = modifier.fillMaxSize()
    ) {
        // The 4dp padding and 4dp spacing here are the same values the scrollbar estimate adds per
        // group and at each end.
        LazyColumn(
            modifier = Modifier.fillMaxSize(),
            state = listState,
            contentPadding = PaddingValues(vertical = 4.dp),
            verticalArrangement = Arrangement.spacedBy(4.dp)
        ) {
            items(groups) { group ->
                PhotoGroup(
                    photos = group,
                    selectedPhotos = selectedPhotos,
                    onPhotoClick = onPhotoClick,
                    onPhotoSelect = onPhotoSelect,
                    onCompareClick = { onCompareClick(group) },
                    showCompareButton = showCompareButton,
                    targetPhotoId = currentPhotoId,
                    onPhotoLongClick = onPhotoLongClick
                )
            }
        }

        // 系统风格滚动条
        AnimatedVisibility(
            visible = showScrollbar,
            modifier = Modifier
                .align(Alignment.CenterEnd)
                .padding(end = 0.dp),
            enter = fadeIn(),
            exit = fadeOut()
        ) {
            // 列表内容总高度：上下内边距、组标题、网格行及间距
            var totalContentHeight = 4.dp
            // Each group adds a 56dp header, rows × itemSize, 2dp per inner gap and 4dp of
            // spacing. For example, groups of 7 and 3 photos at itemSize 109.3 give 4 +
            // (56+328+4+4) + (56+109.3+0+4) + 4 ≈ 569.3dp.
            for (group in groups) {
                val rows = (group.size + 2) / 3
                totalContentHeight = totalContentHeight + 56.dp + itemSize * rows + 2.dp * (rows - 1) + 4.dp
            }
            totalContentHeight += 4.dp
            // This reads the measured viewport, which is 0 before the list's first layout.
            val viewportHeight = with(density) { listState.layoutInfo.viewportSize.height.toDp() }
            // The thumb length is proportional to viewport/content, clamped to at least 40dp and
            // then at most a quarter of the viewport. With a 600dp viewport, 6000dp of content
            // gives 60dp, and 2400dp of content gives 150dp. Below a 160dp viewport, the quarter
            // cap overrides the 40dp minimum.
            val thumbHeight = (viewportHeight.value * viewportHeight.value / totalContentHeight.value)
                .coerceAtLeast(40f)
                .coerceAtMost(viewportHeight.value / 4)
                .dp
            // Content shorter than the viewport gives 0. The thumb then stays at the top, and
            // drags scroll by zero.
            val maxScroll = (totalContentHeight - viewportHeight).coerceAtLeast(0.dp)

            // 滚动条容器：右滑区域从上面padding开始到下面padding结束
            Box(
                modifier = Modifier
                    .width(32.dp)
                    .height(viewportHeight - 4.dp)
                    .padding(vertical = 2.dp)
            ) {
                // 背景轨道（完整可滑动范围）
                Box(
                    modifier = Modifier
                        .width(2.dp)
                        .fillMaxHeight() // 占满容器高度
                        .background(
                            color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.12f),
                            shape = RoundedCornerShape(1.dp)
                        )
                        .align(Alignment.Center)
                )

                // 滑块
                Box(
                    modifier = Modifier
                        .width(20.dp)
                        .height(thumbHeight)
                        .offset {
                            // 按第一个可见组之前的内容高度估算滚动比例
                            var fraction = 0f
                            // This lambda runs during placement and reads layoutInfo, so the thumb
                            // follows the list without recomposing. It first estimates the content
                            // height above the first visible group, starting from the 4dp top
                            // padding.
                            if (maxScroll > 0.dp) {
                                val firstVisible = listState.layoutInfo.visibleItemsInfo.firstOrNull()
                                if (firstVisible != null) {
                                    var scrolled = 4.dp
                                    for (i in 0 until firstVisible.index) {
                                        val rows = (groups[i].size + 2) / 3
                                        scrolled = scrolled + 56.dp + itemSize * rows + 2.dp * (rows - 1) + 4.dp
                                    }
                                    // A group scrolled partly off the top has a negative offset,
                                    // so subtracting it adds the hidden part. For example, 396dp
                                    // above group 1 with an offset of −100dp gives 496dp of
                                    // scroll.
                                    val firstOffset = with(density) { firstVisible.offset.toDp() }
                                    fraction = ((scrolled - firstOffset) / maxScroll).coerceIn(0f, 1f)
                                }
                            }
                            // The container is 4dp shorter than the viewport and has 2dp padding
                            // at top and bottom, so the thumb travels viewport − 8dp −
                            // thumbHeight.
                            val y = with(density) { (viewportHeight - 8.dp - thumbHeight).toPx() } * fraction
                            // Shifting 6dp centres the 20dp thumb in the 32dp container: (32 − 20)
                            // / 2.
                            IntOffset(with(density) { 6.dp.toPx() }.toInt(), y.toInt())
                        }
                        .clip(RoundedCornerShape(12.dp))
                        .background(
                            color = MaterialTheme.colorScheme.onSurface.copy(
                                alpha = 0.45f
                            )
                        )
                        .pointerInput(Unit) {
                            // A drag cancels the pending hide and keeps the bar visible. Ending or
                            // cancelling the drag clears both flags and schedules a hide one
                            // second later.
                            detectVerticalDragGestures(
                                onDragStart = {
                                    isPressed = true
                                    isDragging = true
                                    scrollJob?.cancel()
                                    showScrollbar = true
                                },
                                onDragEnd = {
                                    isPressed = false
                                    isDragging = false
                                    scrollJob = coroutineScope.launch {
                                        delay(1000)
                                        showScrollbar = false
                                    }
                                },
                                onDragCancel = {
                                    isPressed = false
                                    isDragging = false
                                    scrollJob = coroutineScope.launch {
                                        delay(1000)
                                        showScrollbar = false
                                    }
                                }
                            ) { change, dragAmount ->
                                change.consume()
                                // Thumb movement maps linearly onto the list's scroll range, so
                                // one full track length covers maxScroll. For example, with a
                                // 400px track and a 4000px maxScroll, a 10px drag scrolls 100px.
                                // Each drag event launches its own scrollBy.
                                val trackPx = with(density) { (viewportHeight - 8.dp - thumbHeight).toPx() }
                                // When the thumb fills the whole track, this check skips the move
                                // instead of dividing by zero.
                                if (trackPx > 0f) {
                                    val maxScrollPx = with(density) { maxScroll.toPx() }
                                    coroutineScope.launch {
                                        listState.scrollBy(dragAmount / trackPx * maxScrollPx)
                                    }
                                }
                            }
                        }
                )
            }
        }
    }
}

@OptIn(ExperimentalFoundationApi::class)
@Composable
fun PhotoItem(
    photo: Photo,
    isSelected: Boolean,
    onClick: () -> Unit,
    onSelect: (Boolean) -> Unit,
    modifier: Modifier = Modifier,
    isTarget: Boolean = false,
    onLongClick: (() -> Unit)? = null
) {
    val photoUri = photo.uri
    // A tap on the cell calls onClick and does not change selection. Only the checkbox in the
    // bottom-end corner reports a new checked value through onSelect. With a null onLongClick, the
    // cell does not handle long presses.
    Box(
        modifier = modifier
            .fillMaxWidth()
            .combinedClickable(onLongClick = onLongClick, onClick = onClick)
    ) {
        // 照片内容
        UriImage.show(
            photoUri,
            Modifier
                .fillMaxSize()
                .aspectRatio(1f)
                .border(0.25.dp, Color.Gray.copy(alpha = 0.15f), RectangleShape)
                .then(
                    if (isTarget) {
                        // The 2dp primary-colour border marks the target photo and is drawn after
                        // the faint gray edge that every cell has.
                        Modifier.border(2.dp, MaterialTheme.colorScheme.primary, RectangleShape)
                    } else {
                        Modifier
                    }
                ),
            ContentScale.Crop
        )

        // 多选框
        Checkbox(
            checked = isSelected,
            onCheckedChange = { onSelect(it) },
            modifier = Modifier
                .align(Alignment.BottomEnd)
                .padding(0.dp),
            colors = CheckboxDefaults.colors(
                checkedColor = MaterialTheme.colorScheme.primary,
                uncheckedColor = Color.Gray.copy(alpha = 0.7f),
                checkmarkColor = Color.White,
                disabledCheckedColor = Color.Gray.copy(alpha = 0.3f),
                disabledUncheckedColor = Color.Gray.copy(alpha = 0.3f),
                disabledIndeterminateColor = Color.Gray.copy(alpha = 0.3f)
            )
        )
    }
}
