/*
 * Shows the settings screen for the settings route. Navigating up pops the back stack through
 * NavPopAction kind 1, which behaves the same as the other kinds from 0 to 5.
 */
package app.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.calvalio.photocleaner.ui.screens.settings.SettingsScreen

internal class SettingsComposable(private val navController: NavHostController) {
  @Composable
  operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
      val onNavigateUp: () -> Unit = { NavPopAction(navController, 1)() }
      SettingsScreen(onNavigateUp = onNavigateUp)
  }
}
