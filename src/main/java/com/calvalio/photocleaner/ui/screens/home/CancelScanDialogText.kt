/*
 * Holds the cancel-scan question "确定要取消扫描吗？" as a composable lambda with no receiver, so it fits a
 * plain content slot.
 */
package com.calvalio.photocleaner.ui.screens.home

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal val cancelScanDialogText: @Composable () -> Unit = {
    Text("确定要取消扫描吗？")
}
