/*
 * Installs a tap detector in which every tap on the modified element tells the view model to
 * dismiss the gesture guide.
 */
package com.calvalio.photocleaner.ui.screens.photo_comparison

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.ui.input.pointer.PointerInputScope
import com.calvalio.photocleaner.ui.viewmodels.PhotoComparisonViewModel

/**
 * 处理手势引导关闭的点击手势
 */
internal suspend fun PointerInputScope.detectDismissGuideTap(
    viewModel: PhotoComparisonViewModel,
) {
    detectTapGestures(
        onTap = { viewModel.dismissGestureGuide() },
    )
}
