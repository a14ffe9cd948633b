/*
 * Renders one row of a lazy list of photo groups. invoke takes the group at the given index and
 * passes it, with the shared selection set and click callbacks, to PhotoGroup, with currentPhotoId
 * as the target. It then reports the matching photo, if that group holds it, to onPhotoVisible.
 */
package com.calvalio.photocleaner.ui.components

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.calvalio.photocleaner.data.model.Photo

/**
 * 照片分组列表项内容
 */
internal class PhotoGroupListItemContent(
    private val items: List<List<Photo>>,
    private val selectedPhotos: Set<Long>,
    private val onPhotoClick: (Photo) -> Unit,
    private val onPhotoSelect: (Photo, Boolean) -> Unit,
    private val showCompareButton: Boolean,
    private val currentPhotoId: Long?,
    private val onPhotoVisible: (Photo) -> Unit,
    private val onCompareClick: (List<Photo>) -> Unit
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // index must lie within items, or this throws IndexOutOfBoundsException.
        val group = items[index]
        // The compare callback is wrapped so that it receives this whole group rather than a
        // single photo.
        PhotoGroup(
            photos = group,
            selectedPhotos = selectedPhotos,
            onPhotoClick = onPhotoClick,
            onPhotoSelect = onPhotoSelect,
            onCompareClick = { onCompareClick(group) },
            showCompareButton = showCompareButton,
            targetPhotoId = currentPhotoId
        )
        // This runs on every composition of the row, so onPhotoVisible may be called repeatedly;
        // nothing is called when currentPhotoId is null or belongs to another group.
        group.firstOrNull { it.id == currentPhotoId }?.let(onPhotoVisible)
    }
}
