package com.calvalio.photocleaner.ui.screens.photo_comparison

import androidx.compose.foundation.gestures.detectHorizontalDragGestures
import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.pointer.PointerInputScope

/**
 * 处理滑动手势
 * @param isDragging 拖拽状态，防止重复触发
 * @param onSwipeRight 右滑回调
 * @param onSwipeLeft 左滑回调
 */
suspend fun PointerInputScope.detectSwipeGestures(
    isDragging: MutableState<Boolean>,
    onSwipeRight: (() -> Unit)?,
    onSwipeLeft: (() -> Unit)?
) {
    // The threshold check measures the drag from this start position.
    var dragStartX = 0f

    // The flag is cleared on both end and cancel; missing either would lock out every later swipe.
    detectHorizontalDragGestures(
        onDragStart = { offset -> dragStartX = offset.x },
        onDragEnd = { isDragging.value = false },
        onDragCancel = { isDragging.value = false },
        onHorizontalDrag = { change, _ ->
            if (!isDragging.value) {
                // Only the first drag event whose distance from the start passes 50 px fires a
                // swipe; the flag then blocks repeats until the gesture ends.
                val dragAmount = change.position.x - dragStartX
                when {
                    // A swipe with no handler for its direction leaves the flag unset, so the
                    // opposite direction can still fire later in the same drag.
                    dragAmount > 50f && onSwipeRight != null -> {
                        onSwipeRight()
                        isDragging.value = true
                    }

                    dragAmount < -50f && onSwipeLeft != null -> {
                        onSwipeLeft()
                        isDragging.value = true
                    }
                }
            }
        }
    )
}
