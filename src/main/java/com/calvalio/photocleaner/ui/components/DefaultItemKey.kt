/*
 * A key function for photos that returns null for every item.
 */
package com.calvalio.photocleaner.ui.components

import com.calvalio.photocleaner.data.model.Photo

internal object DefaultItemKey : (Photo) -> Any? {
    override fun invoke(item: Photo): Any? = null
}
