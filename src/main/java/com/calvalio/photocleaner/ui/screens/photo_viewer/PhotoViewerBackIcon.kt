/*
 * Shows the back drawable as a Material 3 icon in the photo viewer, with a hard-coded
 * accessibility label.
 */
package com.calvalio.photocleaner.ui.screens.photo_viewer

import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.painterResource
import app.res.DrawableIds

@Composable
fun PhotoViewerBackIcon() {
  // Tint and size fall back to Icon's defaults.
  Icon(
      painter = painterResource(DrawableIds.ic_back),
      contentDescription = "返回"
  )

}
