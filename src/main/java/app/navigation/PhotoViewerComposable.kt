/*
 * Builds the full-screen photo viewer from the photo_viewer route's arguments. It decodes the
 * photo list carried in the route, then finds the list screen just below it on the back stack and
 * borrows that screen's view model, so the viewer and the list share one selection flow. If the
 * list argument or a matching list screen is missing, it composes nothing.
 */
package app.navigation

import android.net.Uri
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.calvalio.photocleaner.PhotoCleanerApp
import com.calvalio.photocleaner.data.model.Photo
import com.calvalio.photocleaner.ui.screens.photo_viewer.PhotoViewerScreen
import com.calvalio.photocleaner.ui.viewmodels.BasePhotoListViewModel
import com.calvalio.photocleaner.ui.viewmodels.BlackWhitePhotosViewModel
import com.calvalio.photocleaner.ui.viewmodels.DuplicatePhotosViewModel
import com.calvalio.photocleaner.ui.viewmodels.PhotoListViewModelFactories
import com.calvalio.photocleaner.ui.viewmodels.SimilarPhotosViewModel
import serialization.SerializerAdapter
import codec.PhotoListCodec

internal class PhotoViewerComposable(private val navController: NavHostController) {
  @Composable
  operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
      // Without groupJson the function returns early and the destination stays empty.
      val groupJson = entry.arguments?.getString("groupJson") ?: return
      // getInt gives 0 when the key is absent. The elvis only covers a null bundle, and the route
      // also declares 0 as the default.
      val initialIndex = entry.arguments?.getInt("initialIndex") ?: 0
      val photos = PhotoListCodec.decode(SerializerAdapter(Photo.serializer()), Uri.decode(groupJson))
      val context = LocalContext.current
      val app = context.applicationContext as PhotoCleanerApp
      val photoScanManager = app.getPhotoScanManager()
      // The previous screen owns the view model that holds the selection.
      val backStackEntry = remember(entry) {
          navController.previousBackStackEntry
      }
      val viewModel: BasePhotoListViewModel?
      if (backStackEntry?.destination?.route == "duplicate_photos") {
          // Passing the previous entry as owner makes viewModel return the instance the list
          // screen already stored there. The factory is used only if no instance exists yet.
          val vm: DuplicatePhotosViewModel = viewModel(backStackEntry, factory = PhotoListViewModelFactories.DuplicatePhotosViewModelFactory(photoScanManager))
          viewModel = vm
      } else if (backStackEntry?.destination?.route == "similar_photos") {
          val vm: SimilarPhotosViewModel = viewModel(backStackEntry, factory = PhotoListViewModelFactories.SimilarPhotosViewModelFactory(photoScanManager))
          viewModel = vm
      } else if (backStackEntry?.destination?.route == "black_white_photos") {
          val vm: BlackWhitePhotosViewModel = viewModel(backStackEntry, factory = PhotoListViewModelFactories.BlackWhitePhotosViewModelFactory(photoScanManager))
          viewModel = vm
      } else {
          viewModel = null
      }

      if (viewModel == null) return
      val selectedPhotos = viewModel.selectedPhotosMutableFlow
      val isBlackWhite = backStackEntry?.destination?.route == "black_white_photos"

      PhotoViewerScreen(
          photos = photos,
          initialIndex = initialIndex,
          selectedPhotos = selectedPhotos,
          onBackClick = { NavPopAction(navController, 0)() },
          isBlackWhite = isBlackWhite,
          isSimilar = backStackEntry?.destination?.route == "similar_photos",
          )
  }
}
