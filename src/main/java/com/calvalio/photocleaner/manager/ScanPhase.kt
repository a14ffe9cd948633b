/*
 * Names the four phases a photo scan can report, DEFAULT included.
 */
package com.calvalio.photocleaner.manager

enum class ScanPhase {
    DEFAULT,
    CHECKING_STATUS,
    PROCESSING_PHOTOS,
    CALCULATING_SIMILARITIES
}
