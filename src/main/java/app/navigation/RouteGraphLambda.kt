/*
 * Registers every app destination on the navigation graph and also launches the comparison screen.
 * Each route's content lambda builds a fresh wrapper bound to the same controller. The photo
 * routes carry the photo list as a URL-escaped JSON path segment, which the viewer decodes again.
 */
package app.navigation

import android.net.Uri
import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import androidx.navigation.compose.composable
import androidx.navigation.navArgument
import com.calvalio.photocleaner.data.model.Photo
import serialization.SerializerAdapter
import codec.PhotoListCodec

// kind 0 builds the navigation graph; any other kind opens the photo comparison screen for a photo list.
internal class RouteGraphLambda(private val navController: NavHostController, private val kind: Int) : Function1<Any?, Any?> {
  override fun invoke(p1: Any?): Any? {
      when (kind) {
          0 -> {
              val receiver = p1 as NavGraphBuilder
              receiver.composable(route = "home", content = { entry -> HomeRouteContent(navController)(this, entry) })
              receiver.composable(route = "settings", content = { entry -> SettingsComposable(navController)(this, entry) })
              receiver.composable(route = "duplicate_photos", content = { entry -> DuplicatePhotosComposable(navController)(this, entry) })
              receiver.composable(route = "similar_photos", content = { entry -> SimilarPhotosDestination(navController)(this, entry) })
              receiver.composable(route = "black_white_photos", content = { entry -> BlackWhitePhotosDestination(navController)(this, entry) })
              // The placeholder names in the route must match the navArgument names, or the values
              // never reach the entry's arguments. Here groupJson is a nullable string.
              receiver.composable(route = "photo_comparison/{groupJson}", arguments = listOf(navArgument("groupJson") { ArgumentConfigurer(0)(this) }), content = { entry -> PhotoComparisonDestination(navController)(this, entry) })
              // initialIndex is typed as Int with default 0, so the index that
              // PhotoViewerNavigator writes as text is parsed back to a number.
              receiver.composable(route = "photo_viewer/{groupJson}/{initialIndex}", arguments = listOf(navArgument("groupJson") { ArgumentConfigurer(1)(this) },
                      navArgument("initialIndex") { ArgumentConfigurer(2)(this) },
                      ), content = { entry -> PhotoViewerComposable(navController)(this, entry) })
              return Unit
          }
          else -> {
              val photos = p1 as List<Photo>
              // This encoding mirrors PhotoViewerNavigator so the JSON fits in one path segment.
              val encodedJson = Uri.encode(PhotoListCodec.encode(SerializerAdapter(Photo.serializer()), photos))

              val route = "photo_comparison/{groupJson}".replace(oldValue = "{groupJson}", newValue = encodedJson)
              navController.navigate(route)
              return Unit
          }
      }
  }
}
