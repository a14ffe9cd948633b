/*
 * Draws the down-arrow drawable as a small Material 3 icon for settings, with an explicit size and
 * theme tint.
 */
package com.calvalio.photocleaner.ui.screens.settings

import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import app.res.DrawableIds

@Composable
fun SettingsExpandIcon() {
  // The 16dp size overrides Icon's default size, and the onSurface tint follows the active
  // MaterialTheme.
  Icon(
      painter = painterResource(DrawableIds.ic_arrow_down),
      contentDescription = "展开",
      modifier = Modifier.size(16.dp),
      tint = MaterialTheme.colorScheme.onSurface
  )
}
