package com.calvalio.photocleaner.ui.components

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.delay

/**
 * 스크롤바 숨김 코루틴
 *
 * 5초 동안 기다린 뒤 스크롤바 자동 숨김
 * 단, 현재 드래그 중이거나 눌려있는 상태면 숨기지 않음
 */
internal suspend fun hideScrollbarWhenIdle(
    isDragging: MutableState<Boolean>,
    isPressed: MutableState<Boolean>,
    showScrollbar: MutableState<Boolean>
) {
    // The flags are read only after the wait, so a press or drag that starts during the 5 seconds
    // keeps the scrollbar visible; cancelling the job during the delay skips the hide.
    delay(5000L)
    // 드래그 중도 아니고 눌려있지도 않을 때만 숨김
    if (!isDragging.value && !isPressed.value) {
        showScrollbar.value = false
    }
}
