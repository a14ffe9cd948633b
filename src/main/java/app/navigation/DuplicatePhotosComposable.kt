/*
 * Supplies the duplicate photos route's content and wires the screen's three callbacks to
 * navigation: back pops the stack, comparison encodes the chosen photos into the photo_comparison
 * route, and viewer opens photo_viewer at the tapped index.
 */
package app.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.calvalio.photocleaner.ui.screens.duplicate_photos.DuplicatePhotosScreen

internal class DuplicatePhotosComposable(private val navController: NavHostController) {
  @Composable
  operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
      DuplicatePhotosScreen(
          onBackClick = { NavPopAction(navController, 2)() },
          onNavigateToComparison = { photos -> RouteGraphLambda(navController, 1)(photos) },
          onNavigateToViewer = { photos, index -> PhotoViewerNavigator(navController, 0)(photos, index) },
          )
  }
}
