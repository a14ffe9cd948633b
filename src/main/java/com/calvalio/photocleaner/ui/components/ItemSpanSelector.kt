/*
 * Adapts a per-photo span function to the grid's index-based span callback.
 */
package com.calvalio.photocleaner.ui.components

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope
import com.calvalio.photocleaner.data.model.Photo

internal class ItemSpanSelector(
    private val span: LazyGridItemSpanScope.(Photo) -> GridItemSpan,
    private val items: List<Photo>,
) : (LazyGridItemSpanScope, Int) -> GridItemSpan {
    /**
     * The index must lie within items; the scope is passed through as the span function's
     * receiver.
     */
    override fun invoke(scope: LazyGridItemSpanScope, index: Int): GridItemSpan {
        return span(scope, items[index])
    }
}
