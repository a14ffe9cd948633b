/*
 * Holds the privacy notice title "隐私政策提醒" as a composable lambda with no receiver, fitting a plain
 * title slot.
 */
package com.calvalio.photocleaner.ui.screens.home

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal val privacyNoticeTitle: @Composable () -> Unit = {
    Text("隐私政策提醒")
}
