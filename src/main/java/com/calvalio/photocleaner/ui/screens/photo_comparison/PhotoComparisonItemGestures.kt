/*
 * Feeds taps on a comparison photo into a press flag and two optional callbacks; a null callback
 * ignores its gesture.
 */
package com.calvalio.photocleaner.ui.screens.photo_comparison

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.pointer.PointerInputScope

/**
 * 处理照片项的按压、长按和单击手势：按下时 isPressed 为 true，松开后恢复为 false
 */
internal suspend fun PointerInputScope.photoComparisonItemGestures(
    isPressed: MutableState<Boolean>,
    onLongClick: (() -> Unit)?,
    onClick: (() -> Unit)?,
) {
    // tryAwaitRelease returns on release or on cancellation, so the second state call runs even
    // when the press is interrupted.
    detectTapGestures(
        onPress = {
            PhotoComparisonStateFunction0(isPressed, 0).invoke()
            tryAwaitRelease()
            PhotoComparisonStateFunction0(isPressed, 1).invoke()
        },
        onLongPress = { onLongClick?.invoke() },
        onTap = { onClick?.invoke() },
    )
}
