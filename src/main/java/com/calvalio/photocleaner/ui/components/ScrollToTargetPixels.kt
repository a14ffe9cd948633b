package com.calvalio.photocleaner.ui.components

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.dp
import com.calvalio.photocleaner.data.model.Photo

/**
 * 타겟 픽셀 위치까지 스크롤
 *
 * 드래그 위치를 계산하여 해당 픽셀 오프셋의 그룹과 위치로 스크롤
 */
internal suspend fun scrollToTargetPixels(
    density: Density,
    groups: List<List<Photo>>,
    targetScrollPixels: Float,
    listState: LazyListState,
    actualCellSizeValue: Float
) {
    // 타겟 스크롤 지점에 해당하는 그룹과 오프셋 찾기
    var cumulativeOffset = density.density * 4f
    // If no group reaches the target, index and offset stay 0, so the list jumps to the top.
    var targetGroupIndex = 0
    var targetScrollOffset = 0

    for (i in groups.indices) {
        val groupSize = groups[i].size
        // 한 행에 사진 3장
        val rowsInGroup = (groupSize + 2) / 3

        // 행 높이 합계 + 56dp, 행 간격 2dp, 그룹 간격 4dp
        val rowHeight = (actualCellSizeValue * rowsInGroup).dp + 56.dp
        // Zero rows (an empty group) gives -2dp here, so an empty group adds 58dp rather than
        // 60dp.
        val groupContentHeight = 2.dp * (rowsInGroup - 1) + rowHeight
        val groupElementHeight = 4.dp + groupContentHeight

        // Example at density 2 with a 100dp cell and 4 photos: 2 rows give 200+56+2+4 = 262dp, or
        // 524px.
        val nextOffset = cumulativeOffset + with(density) { groupElementHeight.toPx() }

        // Strict comparison: a target exactly on a boundary selects the next group at offset 0.
        if (nextOffset > targetScrollPixels) {
            targetGroupIndex = i
            targetScrollOffset = (targetScrollPixels - cumulativeOffset).toInt()
            break
        }
        cumulativeOffset = nextOffset
    }

    // 최종 스크롤 (즉시 이동)
    listState.scrollToItem(
        index = targetGroupIndex,
        scrollOffset = targetScrollOffset
    )
}
