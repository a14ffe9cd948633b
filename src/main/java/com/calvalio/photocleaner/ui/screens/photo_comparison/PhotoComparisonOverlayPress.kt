/*
 * Keeps a press flag in step with the finger. The flag is set on press and cleared once the press
 * ends, whether it was released or cancelled.
 */
package com.calvalio.photocleaner.ui.screens.photo_comparison

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.pointer.PointerInputScope

/**
 * 处理覆盖层的按压手势：按下时置为 true，松开后恢复为 false
 */
internal suspend fun PointerInputScope.detectOverlayPress(
    isOverlayPressed: MutableState<Boolean>,
) {
    detectTapGestures(
        onPress = {
            isOverlayPressed.value = true
            tryAwaitRelease()
            isOverlayPressed.value = false
        },
    )
}
