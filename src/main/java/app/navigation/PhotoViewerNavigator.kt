/*
 * Opens the photo viewer by encoding the photo list into the route.
 */
package app.navigation

import androidx.navigation.NavHostController
import com.calvalio.photocleaner.data.model.Photo
import serialization.SerializerAdapter
import codec.PhotoListCodec
import android.net.Uri

internal class PhotoViewerNavigator(private val navController: NavHostController, private val kind: Int) {
  operator fun invoke(photos: List<Photo>, index: Int) {
      val jsonString = PhotoListCodec.encode(SerializerAdapter(Photo.serializer()), photos)
      // Uri.encode percent-escapes slashes and other characters so the JSON stays one path
      // segment. For index 3 the route becomes photo_viewer/<escaped JSON>/3.
      val encodedJson = Uri.encode(jsonString)
      val route = "photo_viewer/{groupJson}/{initialIndex}".replace(oldValue = "{groupJson}", newValue = encodedJson).replace(oldValue = "{initialIndex}", newValue = index.toString())
      navController.navigate(route)
  }
}
