/*
 * Drives scrollbar visibility from a stream of scrolling flags. True shows the bar and cancels any
 * pending hide, while false schedules a hide after five seconds. scrollJob holds the single
 * pending hide, so each new event replaces it. Drag and press states block the scheduling and are
 * checked again before hiding.
 */
package com.calvalio.photocleaner.ui.components

import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

internal class ScrollbarVisibilityCollector(
    private val coroutineScope: kotlinx.coroutines.CoroutineScope,
    private val showScrollbar: androidx.compose.runtime.MutableState<Boolean>,
    private val scrollJob: androidx.compose.runtime.MutableState<kotlinx.coroutines.Job?>,
    private val isDragging: androidx.compose.runtime.MutableState<Boolean>,
    private val isPressed: androidx.compose.runtime.MutableState<Boolean>
) : kotlinx.coroutines.flow.FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        if (value) {
            showScrollbar.value = true
            scrollJob.value?.cancel()
        } else if (!isDragging.value && !isPressed.value) {
            scrollJob.value?.cancel()
            // Hide the scrollbar after a period without scrolling or touch
            scrollJob.value = coroutineScope.launch {
                delay(5000)
                if (!isDragging.value && !isPressed.value) {
                    showScrollbar.value = false
                }
            }
        }
    }
}
