/*
 * Turns a vertical drag into a group switch. The drag start position and a dragging flag live in
 * state the caller owns. Once the finger has moved far enough up or down, the view model loads the
 * adjacent group and both photo indices are reset. Ending or cancelling the drag clears the flag.
 */
package com.calvalio.photocleaner.ui.screens.photo_comparison

import androidx.compose.foundation.gestures.detectVerticalDragGestures
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.pointer.PointerInputScope
import com.calvalio.photocleaner.ui.viewmodels.PhotoComparisonViewModel

/**
 * 处理分组切换的拖动手势（下拉/上拉切换分组）
 */
internal suspend fun PointerInputScope.detectPhotoComparisonDrag(
    dragStartY: MutableFloatState,
    isDragging: MutableState<Boolean>,
    viewModel: PhotoComparisonViewModel,
    topPhotoIndex: MutableIntState,
    bottomPhotoIndex: MutableIntState,
) {
    detectVerticalDragGestures(
        onDragStart = { offset ->
            dragStartY.floatValue = offset.y
            isDragging.value = true
        },
        onDragEnd = {
            if (isDragging.value) {
                isDragging.value = false
            }
        },
        onDragCancel = { isDragging.value = false },
        onVerticalDrag = { change, _ ->
            if (isDragging.value) {
                // The distance is measured from where the drag started, so a drag of over 50 px
                // triggers a switch however slowly it moves.
                val dragAmount = change.position.y - dragStartY.floatValue
                // A downward drag goes to the previous group: a start at y 100 and a position of
                // 160 gives 60. An upward drag past -50 goes to the next group, and anything in
                // between does nothing.
                if (dragAmount > 50f) {
                    viewModel.loadPreviousGroup()
                    // Clearing the flag stops later move events of the same drag from switching
                    // groups again.
                    isDragging.value = false
                    // Indices 0 and 1 set the top and bottom panes to the first two photos of the
                    // newly loaded group.
                    topPhotoIndex.intValue = 0
                    bottomPhotoIndex.intValue = 1
                } else if (dragAmount < -50f) {
                    viewModel.loadNextGroup()
                    isDragging.value = false
                    topPhotoIndex.intValue = 0
                    bottomPhotoIndex.intValue = 1
                }
            }
        },
    )
}
