package com.calvalio.photocleaner.ui.components

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.pointer.PointerEventType
import androidx.compose.ui.input.pointer.PointerInputScope
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.calvalio.photocleaner.data.model.Photo
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * 스크롤바 드래그 제스처 감지
 *
 * 사용자가 스크롤바를 드래그하여 실시간으로 스크롤 위치를 변경
 * 픽셀 기반 계산으로 위치 동기화
 */
internal suspend fun PointerInputScope.detectDragScrollbar(
    listState: LazyListState,
    groups: List<List<Photo>>,
    actualCellSizeValue: Float,
    density: Density,
    coroutineScope: CoroutineScope,
    scrollableHeight: Float,
    isPressed: MutableState<Boolean>,
    isDragging: MutableState<Boolean>,
    showScrollbar: MutableState<Boolean>,
    scrollbarHideJob: MutableState<Job?>,
    viewportHeight: Dp,
    thumbLength: Dp
) {
    /**
     * 드래그 핵심 로직
     *
     * 수직 드래그를 감지하여 스크롤 위치를 실시간으로 업데이트
     * 스크롤바 위치 계산 공식을 역산하여 비율 → 픽셀 → 인덱스 순으로 변환
     */
    awaitPointerEventScope {
        // 마지막 스크롤 실행 시간 추적
        var lastScrollTime = 0L

        // 드래그 시작 시점의 값들
        var startDragY = 0f
        // Stays at its last value when no item is visible at press time, so the drag then starts
        // from that stale position.
        var startScrollPixels = 0f

        while (true) {
            val event = awaitPointerEvent()

            // Press 감지
            if (event.type == PointerEventType.Press) {
                // 눌림 및 드래그 시작
                isPressed.value = true
                isDragging.value = true
                showScrollbar.value = true

                // 드래그 시작 위치 기록
                startDragY = event.changes.first().position.y

                // 현재 스크롤 위치를 픽셀로 계산
                val firstItemInfo = listState.layoutInfo.visibleItemsInfo.firstOrNull()
                if (firstItemInfo != null) {
                    // This height formula must stay identical to the one in scrollToTargetPixels,
                    // or the thumb jumps when a drag begins.
                    var totalPixels = 4.dp
                    for (i in 0 until firstItemInfo.index) {
                        // Assumes list item indices map one-to-one to groups; a header item would
                        // break the indexing.
                        val groupSize = groups[i].size
                        // 한 행에 사진 3장
                        val rowsInGroup = (groupSize + 2) / 3
                        // 행 높이 합계 + 56dp, 행 간격 2dp, 그룹 간격 4dp
                        val rowHeight = (actualCellSizeValue * rowsInGroup).dp + 56.dp
                        val groupContentHeight = 2.dp * (rowsInGroup - 1) + rowHeight
                        val groupElementHeight = 4.dp + groupContentHeight
                        totalPixels += groupElementHeight
                    }
                    // Subtracts the first item's offset to get the pixels already scrolled.
                    totalPixels -= with(density) { firstItemInfo.offset.toDp() }
                    startScrollPixels = with(density) { totalPixels.toPx() }
                }
            }
            // Release 감지
            else if (event.type == PointerEventType.Release) {
                // 눌림 해제
                isPressed.value = false
                isDragging.value = false

                // 스크롤바 숨김 타이머 재시작
                scrollbarHideJob.value?.cancel()
                scrollbarHideJob.value = coroutineScope.launch {
                    hideScrollbarWhenIdle(isDragging, isPressed, showScrollbar)
                }
            }

            // 드래그 처리
            if (event.changes.any { it.pressed }) {
                // 최소 32ms 간격으로 스크롤 실행
                val currentTime = System.currentTimeMillis()
                // Throttles to at most one scroll every 32ms, about 30 per second; moves in
                // between are dropped, not queued.
                if (currentTime - lastScrollTime >= 32) {
                    val currentY = event.changes.first().position.y

                    // 트랙 이동 비율만큼 전체 스크롤 높이에서 이동
                    val deltaY = currentY - startDragY
                    // The track is the viewport minus 8dp padding and the thumb length, so a
                    // full-track drag maps to the whole scrollable height.
                    val scrollableTrackHeight = with(density) { (viewportHeight - 8.dp - thumbLength).toPx() }
                    val deltaRatio = deltaY / scrollableTrackHeight
                    val totalScrollableHeight = scrollableHeight
                    // Despite the name deltaDp, scrollableHeight is treated as dp and converted to
                    // pixels by multiplying by density below.
                    val deltaDp = totalScrollableHeight * deltaRatio

                    val newScrollPixels = startScrollPixels + deltaDp * density.density
                    val maxScrollPixels = density.density * scrollableHeight
                    // Clamping keeps a drag past either end of the track from scrolling outside
                    // the list.
                    val targetScrollPixels = newScrollPixels.coerceIn(0f, maxScrollPixels)

                    // 스크롤 실행
                    coroutineScope.launch {
                        // Each throttled move launches its own scroll; they are not cancelled, so
                        // the last one to run decides the final position.
                        scrollToTargetPixels(
                            density = density,
                            groups = groups,
                            targetScrollPixels = targetScrollPixels,
                            listState = listState,
                            actualCellSizeValue = actualCellSizeValue
                        )
                    }
                    lastScrollTime = currentTime
                }
            }
        }
    }
}
