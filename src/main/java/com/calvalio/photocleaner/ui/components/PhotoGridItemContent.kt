/*
 * Renders one cell of a photo grid by index: a square box holding a PhotoItem, with its selected
 * and target states derived from the photo's id. Click and select events go to the callbacks with
 * the photo bound in, and onPhotoVisible is reported when the cell for currentPhotoId composes.
 */
package com.calvalio.photocleaner.ui.components

import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp
import com.calvalio.photocleaner.data.model.Photo

internal class PhotoGridItemContent(
    private val items:List<Photo>,
    private val selectedPhotos: Set<Long>,
    private val currentPhotoId: Long?,
    private val onPhotoVisible: ((Photo) -> Unit)?,
    private val onPhotoClick: (Photo) -> Unit,
    private val onPhotoSelect: (Photo, Boolean) -> Unit
)
{
    @Composable
    operator fun androidx.compose.foundation.lazy.grid.LazyGridItemScope.invoke(index: Int) {
        val photo = items.get(index)
        androidx.compose.foundation.layout.Box(
            modifier = androidx.compose.ui.Modifier
                .aspectRatio(
                    ratio = 1.0F
                )
                .padding(
                    (0.0F).dp
                )
        ) {
            // Selection is tracked by id, so a photo counts as selected whenever its id is in the
            // set.
            val isSelected = selectedPhotos.contains(element = photo.id)
            val isCurrent = currentPhotoId == photo.id

            PhotoItem(
                photo = photo,
                isSelected = isSelected,
                onClick = { onPhotoClick(photo) },
                onSelect = { selected ->
                    onPhotoSelect(photo, selected)
                },
                isTarget = isCurrent
            )
            // This runs during composition, so it fires on every recomposition of the current
            // photo's cell, not only once.
            if (isCurrent) {
                onPhotoVisible?.invoke(photo)
            }
        }
    }
}
