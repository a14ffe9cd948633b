/*
 * Maps a list index to a content type by applying the function to that photo.
 */
package com.calvalio.photocleaner.ui.components

import com.calvalio.photocleaner.data.model.Photo

internal class ItemContentTypeSelector(
    private val contentType: (Photo) -> Any?,
    private val items: List<Photo>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return contentType(items[index])
    }
}
