/*
 * Turns a list index into a key by applying the key function to that photo.
 */
package com.calvalio.photocleaner.ui.components

import com.calvalio.photocleaner.data.model.Photo

internal class ItemKeySelector(
    private val key: (Photo) -> Any,
    private val items: List<Photo>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        return key(items[index])
    }
}
