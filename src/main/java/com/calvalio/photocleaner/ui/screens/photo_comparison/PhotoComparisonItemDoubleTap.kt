/*
 * Adds a pointer-input helper that reacts only to double taps and forwards them to an optional
 * callback.
 */
package com.calvalio.photocleaner.ui.screens.photo_comparison

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.ui.input.pointer.PointerInputScope

/**
 * 处理双击手势
 * @param onDoubleTap 双击回调
 */
suspend fun PointerInputScope.detectDoubleTapGestures(onDoubleTap: (() -> Unit)?) {
    // With a null onDoubleTap, double taps do nothing.
    detectTapGestures(onDoubleTap = { onDoubleTap?.invoke() })
}
