/*
 * Gives the home screen its navigation callbacks. The kind picks the target route from settings,
 * duplicate_photos, similar_photos and black_white_photos, and any kind above 2 goes to the last.
 */
package app.navigation

import androidx.navigation.NavHostController
import com.calvalio.photocleaner.ui.screens.home.HomeViewModel

internal class HomeNavAction(
  private val homeViewModel: HomeViewModel,
  private val navController: NavHostController,
  private val kind: Int,
) : Function0<Unit> {
  override fun invoke() {
      when (kind) {
          0 -> {
              // Every branch turns off auto-complete on the home view model before navigating, so
              // the flag is already false when home is left.
              homeViewModel.setAllowAutoComplete(false)
              navController.navigate("settings")
              return Unit
          }
          1 -> {
              homeViewModel.setAllowAutoComplete(false)
              navController.navigate("duplicate_photos")
              return Unit
          }
          2 -> {
              homeViewModel.setAllowAutoComplete(false)
              navController.navigate("similar_photos")
              return Unit
          }
          else -> {
              homeViewModel.setAllowAutoComplete(false)
              navController.navigate("black_white_photos")
              return Unit
          }
      }
  }
}
