/*
 * Binds one photo group to a compare callback; invoking it passes that group.
 */
package com.calvalio.photocleaner.ui.components

import com.calvalio.photocleaner.data.model.Photo

internal class GroupCompareAction(
    private val onCompareClick: (List<Photo>) -> Unit,
    private val group: List<Photo>
) : () -> Unit {
    override fun invoke() {
        onCompareClick(group)
    }
}
