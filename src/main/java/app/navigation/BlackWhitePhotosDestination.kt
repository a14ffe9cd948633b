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
        // The photo is put into the "bw_photo/" route with its string form and no encoding, so any
        // slash or question mark in it changes how the route is matched.
        BlackWhitePhotosScreen(
            onBackRequest = {
                // Действие по нажатию на системную кнопку "Назад" или свайп
                navController.popBackStack() // Возврат на предыдущий экран в стеке
            },
            onPhotoClick = { photo ->
                // Действие по нажатию на фотографию
                navController.navigate("bw_photo/$photo") // переход к одиночной фотографии
            }
        )
    }
}
