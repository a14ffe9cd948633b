package app.navigation

import android.net.Uri
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.viewmodel.CreationExtras
import androidx.lifecycle.viewmodel.compose.LocalViewModelStoreOwner
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.calvalio.photocleaner.PhotoCleanerApp
import com.calvalio.photocleaner.data.model.Photo
import com.calvalio.photocleaner.ui.screens.photo_comparison.PhotoComparisonScreen
import com.calvalio.photocleaner.ui.viewmodels.BasePhotoListViewModel
import com.calvalio.photocleaner.ui.viewmodels.DuplicatePhotosViewModel
import com.calvalio.photocleaner.ui.viewmodels.PhotoComparisonViewModel
import com.calvalio.photocleaner.ui.viewmodels.PhotoListViewModelFactories
import com.calvalio.photocleaner.ui.viewmodels.SimilarPhotosViewModel
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.Json

/**
 * Класс для навигации на экран сравнения похожих и дубликатов фотографий.
 * Описывает маршрут перехода на экран [PhotoComparisonScreen].
 */
class PhotoComparisonDestination(private val navController: NavHostController) {

    // Установка маршрута
    @Composable
    operator fun invoke(
        animatedVisibilityScope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry
    ) {
        // Получение аргументов маршрута - содержимое группы
        val json = backStackEntry.arguments?.getString("groupJson") ?: return
        // The JSON is Uri-decoded first because the sending screen encoded it. A malformed
        // argument makes the decode throw, while a missing one only skips the screen.
        val photos: List<Photo> = Json.decodeFromString(ListSerializer(Photo.serializer()), Uri.decode(json))

        // Получение менеджера фото и контекста
        val context = LocalContext.current
        // The cast throws if the application class is not PhotoCleanerApp.
        val app = context.applicationContext as PhotoCleanerApp
        val database = app.getPhotoScanManager()

        // Определение, с какого экрана производится навигация (родительский экран)
        val parentEntry = remember(backStackEntry) {
            // This is keyed on backStackEntry so the parent is captured once for this entry.
            // Reading it again later could return another entry after the stack changes.
            navController.previousBackStackEntry
        }

        // Монтирование вью-модели, обеспечивающей работу родительского экрана
        val parentViewModel: BasePhotoListViewModel? = when (parentEntry?.destination?.route) {
            "duplicate_photos" -> {
                // The parent entry is used as the store owner so that this returns the parent
                // screen's existing instance and its selection, not a new one. Only
                // "duplicate_photos" and "similar_photos" are handled. Any other parent, or none
                // at all, leaves the screen blank.
                val factory = PhotoListViewModelFactories.DuplicatePhotosViewModelFactory(database)
                viewModel<DuplicatePhotosViewModel>(
                    viewModelStoreOwner = parentEntry,
                    key = null,
                    factory = factory,
                    extras = parentEntry.defaultViewModelCreationExtras
                )
            }
            "similar_photos" -> {
                val factory = PhotoListViewModelFactories.SimilarPhotosViewModelFactory(database)
                viewModel<SimilarPhotosViewModel>(
                    viewModelStoreOwner = parentEntry,
                    key = null,
                    factory = factory,
                    extras = parentEntry.defaultViewModelCreationExtras
                )
            }
            else -> null
        }
        // Если вью-модель не была смонтирована, то экран не отображается
        if (parentViewModel == null) return
        // получение отмеченных фотографий родительского экрана
        val selected = parentViewModel.selectedPhotosMutableFlow
        // Монтирование фабрики для работы целевой модели-вью PhotoComparisonViewModel
        val factory = PhotoListViewModelFactories.PhotoComparisonViewModelFactory(
            database, photos, context.applicationContext, selected
        )
        // Монтирование целевой вью-модели
        val vm: PhotoComparisonViewModel = viewModel(
            factory = factory,
            extras = (LocalViewModelStoreOwner.current as? HasDefaultViewModelProviderFactory)
                ?.defaultViewModelCreationExtras
                ?: CreationExtras.Empty
        )
        // Установка экрана
        PhotoComparisonScreen(
            photos = photos, // фотографии группы
            onBackClick = {
                // Действие по нажатию на системную кнопку "Назад" или свайп
                navController.popBackStack() // Возврат на предыдущий экран в стеке
            },
            sharedSelectedPhotos = selected, // передача отмеченных фотографий
            model = vm // передача целевой вью-модели
        )
    }
}
