/*
 * Centres a photo inside a group: it jumps to the group's item, waits briefly, then animates to an
 * offset based on the photo's row in a three-column grid.
 */
package com.calvalio.photocleaner.ui.components

import androidx.compose.ui.unit.dp
import kotlinx.coroutines.delay

internal suspend fun scrollToPhotoGroup(
    foundGroupIndex: kotlin.jvm.internal.Ref.IntRef,
    listState: androidx.compose.foundation.lazy.LazyListState,
    foundPhotoIndex: kotlin.jvm.internal.Ref.IntRef,
    density: androidx.compose.ui.unit.Density,
    itemSize: Float
) {
    val groupIndex = foundGroupIndex.element
    listState.scrollToItem(index = groupIndex)
    delay(timeMillis = 100)
    // Three photos per row, so photo index 7 is in row 2.
    val subRowIndex = foundPhotoIndex.element / 3
    val GRID_SPACING = 2f
    val screenHeightDp = with(receiver = density) { listState.layoutInfo.viewportSize.height.toDp().value }
    // Offset that puts the photo's row in the middle of the viewport
    val targetOffsetDp = (GRID_SPACING + itemSize) * subRowIndex - (screenHeightDp - itemSize) / 2f
    // Example: itemSize 100, row 2 and a 600 viewport give 204 - 250 = -46, which is clamped to 0.
    val actualTargetOffset = targetOffsetDp.coerceAtLeast(minimumValue = 0f)
    val targetOffsetPx = with(receiver = density) { actualTargetOffset.dp.toPx() }
    listState.animateScrollToItem(index = groupIndex, scrollOffset = targetOffsetPx.toInt())
}
