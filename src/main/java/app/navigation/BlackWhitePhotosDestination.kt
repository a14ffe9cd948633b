package app.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.calvalio.photocleaner.ui.screens.black_white_photos.BlackWhitePhotosScreen

/**
 * Класс для навигации на экран просмотра чёрно-белых фотографий.
 * Описывает маршрут перехода на экран [BlackWhitePhotosScreen].
 */
class BlackWhitePhotosDestination(private val navController: NavHostController) {

    // Установка маршрута
    @Composable
    operator fun invoke(
        animatedVisibilityScope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry
    ) {
        // The viewer opens through the registered "photo_viewer" route, which encodes the list.
        BlackWhitePhotosScreen(
            onBackClick = {
                // Действие по нажатию на системную кнопку "Назад" или свайп
                navController.popBackStack() // Возврат на предыдущий экран в стеке
            },
            onNavigateToViewer = { photos, index ->
                // Действие по нажатию на фотографию
                PhotoViewerNavigator(navController, 0)(photos, index) // переход к просмотру фотографии
            }
        )
    }
}
