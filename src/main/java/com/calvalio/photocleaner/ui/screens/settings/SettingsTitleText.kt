/*
 * Shows the settings title as a Material 3 Text with default styling.
 */
package com.calvalio.photocleaner.ui.screens.settings

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

@Composable
fun SettingsTitleText() {
  Text("设置")
}
