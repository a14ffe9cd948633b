/*
 * Holds the confirm label "确认" as a RowScope lambda, the shape a Material 3 button's content slot
 * takes.
 */
package com.calvalio.photocleaner.ui.screens.home

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal val confirmButtonLabel: @Composable RowScope.() -> Unit = {
    Text("确认")
}
