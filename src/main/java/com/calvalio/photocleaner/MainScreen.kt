package com.calvalio.photocleaner

import androidx.activity.result.ActivityResultLauncher
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.platform.LocalContext
import androidx.navigation.compose.rememberNavController
import app.navigation.AppNavHost
import com.calvalio.photocleaner.ui.LocalHomeViewModel
import com.calvalio.photocleaner.ui.LocalPhotoScanManager
import com.calvalio.photocleaner.ui.screens.home.HomeViewModel

/**
 * The app's content: the navigation host with the scan manager and the home view model provided
 * to every destination. Home reaches [permissionLauncher] through MainActivity, and the lists
 * delete through MainActivity.handleDeletePhotos, so neither is read here.
 */
@Composable
fun MainScreen(
    homeViewModel: HomeViewModel,
    permissionLauncher: ActivityResultLauncher<String>,
    onDeletePhotos: (Set<Long>) -> Unit,
) {
    // rememberNavController keeps one controller across recompositions.
    val navController = rememberNavController()
    // This throws ClassCastException unless the application is a PhotoCleanerApp.
    val app = LocalContext.current.applicationContext as PhotoCleanerApp
    // Both locals are static, so providing a new value recomposes the whole content, not only the
    // readers.
    CompositionLocalProvider(
        LocalPhotoScanManager provides app.getPhotoScanManager(),
        LocalHomeViewModel provides homeViewModel,
    ) {
        AppNavHost(navController)
    }
}
