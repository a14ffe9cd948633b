package com.calvalio.photocleaner.ui.screens.photo_viewer

import androidx.compose.runtime.Composable

// Intentionally renders nothing.
@Composable
fun PhotoViewerEmptyContent() {

}
