/*
 * Offers an object-scoped entry point that draws a Uri by passing all three arguments straight to
 * PhotoImage.
 */
package image

import android.net.Uri
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale

object UriImage {
    @Composable
    fun show(uri: Uri, modifier: Modifier, contentScale: ContentScale) {
        PhotoImage(uri, modifier, contentScale)
    }
}
