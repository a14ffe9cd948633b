/*
 * Shows the close drawable as a Material 3 icon, labelled for leaving the photo viewer's zoom
 * mode.
 */
package com.calvalio.photocleaner.ui.screens.photo_viewer

import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.painterResource
import app.res.DrawableIds

@Composable
fun PhotoViewerCloseIcon() {
  // Tint and size use Icon's defaults.
  Icon(
      painter = painterResource(DrawableIds.ic_close),
      contentDescription = "退出缩放模式"
  )
}
