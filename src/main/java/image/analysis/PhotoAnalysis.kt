/*
 * Groups a photo's two hash strings, its black-and-white flag, and its brightness average and
 * variance.
 */
package image.analysis

data class PhotoAnalysis(
    val pHash: String,
    val md5Hash: String,
    val isBlackWhite: Boolean,
    val brightnessAvg: Double,
    val brightnessVar: Double
)
