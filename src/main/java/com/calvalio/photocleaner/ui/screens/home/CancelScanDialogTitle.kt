/*
 * Holds the title "确认取消" as a composable lambda with no receiver, matching a plain title slot.
 */
package com.calvalio.photocleaner.ui.screens.home

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal val cancelScanDialogTitle: @Composable () -> Unit = {
    Text("确认取消")
}
