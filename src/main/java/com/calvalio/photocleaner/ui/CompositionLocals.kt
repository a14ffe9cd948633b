/*
 * Two static composition locals hand the home view model and the scan manager down the tree;
 * reading either with no provider throws through error().
 */
package com.calvalio.photocleaner.ui

import androidx.compose.runtime.staticCompositionLocalOf
import com.calvalio.photocleaner.manager.PhotoScanManager
import com.calvalio.photocleaner.ui.screens.home.HomeViewModel

// Provided by MainScreen around the navigation host.
val LocalHomeViewModel = staticCompositionLocalOf<HomeViewModel> { error("No HomeViewModel provided") }
val LocalPhotoScanManager = staticCompositionLocalOf<PhotoScanManager> { error("No PhotoScanManager provided") }
