/*
 * Result of analysing one photo: optional hashes, a black-and-white flag, brightness mean and
 * variance, and an unsupported-format flag.
 */
package com.calvalio.photocleaner.data.model

data class PhotoProcessResult(
    val photo: Photo,
    val hash: String?,
    val md5Hash: String?,
    val isBlackWhite: Boolean = false,
    val brightnessAvg: Double = 0.0,
    val brightnessVar: Double = 0.0,
    val isUnsupportedFormat: Boolean = false
)
