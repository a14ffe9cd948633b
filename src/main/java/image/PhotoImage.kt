package image

import android.net.Uri
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import coil.compose.AsyncImage

/**
 * Shows the photo behind a content Uri through Coil.
 */
@Composable
fun PhotoImage(imagePath: Uri, modifier: Modifier = Modifier, contentScale: ContentScale = ContentScale.Fit) {
    // A null contentDescription marks the photo as decorative, so screen readers skip it.
    AsyncImage(model = imagePath, contentDescription = null, modifier = modifier, contentScale = contentScale)
}
