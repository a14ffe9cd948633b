/*
 * Renders the home destination: it takes the home view model from the composition local and hands
 * HomeScreen the activity's permission launcher plus four HomeNavAction callbacks.
 */
package app.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalContext
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.calvalio.photocleaner.MainActivity
import com.calvalio.photocleaner.ui.LocalHomeViewModel
import com.calvalio.photocleaner.ui.screens.home.HomeScreen

internal class HomeRouteContent(private val navController: NavHostController) {
  @Composable
  operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
      // The four HomeNavAction objects share the view model and nav controller and differ only in
      // their number; the cast to MainActivity throws if the local context is any other type.
      val homeViewModel = LocalHomeViewModel.current
      // The permission result reaches the view model through MainActivity's launcher.
      HomeScreen(
          viewModel = homeViewModel,
          permissionLauncher = (LocalContext.current as MainActivity).permissionLauncher,
          onNavigateToSettings = HomeNavAction(homeViewModel, navController, 0),
          onNavigateToDuplicatePhotos = HomeNavAction(homeViewModel, navController, 1),
          onNavigateToSimilarPhotos = HomeNavAction(homeViewModel, navController, 2),
          onNavigateToBlackWhitePhotos = HomeNavAction(homeViewModel, navController, 3),
          )
  }
}
