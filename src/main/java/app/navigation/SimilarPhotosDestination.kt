package app.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.calvalio.photocleaner.ui.screens.similar_photos.SimilarPhotosScreen

/**
 * Класс для навигации на экран просмотра похожих фотографий.
 * Описывает маршрут перехода на экран [SimilarPhotosScreen].
 */
class SimilarPhotosDestination(private val navController: NavHostController) {

    // Установка маршрута
    @Composable
    operator fun invoke(
        animatedVisibilityScope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry
    ) {
        // The comparison and the viewer open through their registered routes, which encode the
        // group (RouteGraphLambda and PhotoViewerNavigator).
        SimilarPhotosScreen(
            onBackClick = {
                // Действие по нажатию на системную кнопку "Назад" или свайп
                navController.popBackStack() // Возврат на предыдущий экран в стеке
            },
            onNavigateToComparison = { group ->
                // Действие по нажатию на группу
                RouteGraphLambda(navController, 1)(group) // переход к экрану сравнения выбранной группы
            },
            onNavigateToViewer = { photos, index ->
                // Действие по нажатию на фотографию
                PhotoViewerNavigator(navController, 0)(photos, index) // переход к просмотру фотографии
            }
                )
    }
}
