/*
 * Picks which screen to compose by kind: kind 0 draws the app navigation host for a controller,
 * and any other kind draws the settings screen with an up callback; target is cast to match, so a
 * mismatched pairing throws.
 */
package app.navigation

import androidx.compose.runtime.Composable
import androidx.navigation.NavHostController
import com.calvalio.photocleaner.ui.screens.settings.SettingsScreen

// Runs the wrapped screen again when its scope is recomposed.
internal class ComposeLambda(private val target: Any?, private val changedFlags: Int, private val kind: Int) {
  @Composable
  operator fun invoke() {
      when (kind) {
          0 -> {
              val navController = target as NavHostController

              AppNavHost(navController)
              return Unit
          }
          else -> {
              val onNavigateUp = target as () -> Unit

              SettingsScreen(onNavigateUp)
              return Unit
          }
      }
  }
}
