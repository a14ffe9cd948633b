package app.navigation

import android.net.Uri
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.calvalio.photocleaner.data.model.Photo
import com.calvalio.photocleaner.ui.screens.similar_photos.SimilarPhotosScreen
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.Json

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
        // The group is serialized to JSON and then URL-encoded so that slashes, quotes and braces
        // in it can't break the "group/{...}" route. The receiving screen has to call Uri.decode
        // before decoding the JSON. The photo is put into the route with string interpolation, so
        // the receiving route gets whatever its toString returns.
        SimilarPhotosScreen(
            onBackRequest = {
                // Действие по нажатию на системную кнопку "Назад" или свайп
                navController.popBackStack() // Возврат на предыдущий экран в стеке
            },
            onGroupClick = { group ->
                // Действие по нажатию на группу
                val json = Uri.encode(Json.encodeToString(ListSerializer(Photo.serializer()), group))
                navController.navigate("group/$json") // переход к экрану просмотра выбранной группы
            },
            onPhotoClick = { photo ->
                // Действие по нажатию на фотографию
                navController.navigate("photo/$photo") // переход к одиночной фотографии
            }
                )
    }
}
