/*
 * Labels a photo group as either duplicate or similar.
 */
package com.calvalio.photocleaner.data.model

enum class GroupType {
    DUPLICATE,
    SIMILAR
}
