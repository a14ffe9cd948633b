/*
 * Holds the original pixels and size, with an optional scaled copy, grayscale matrix and
 * brightness pair, each null or zero when absent.
 */
package image.analysis

data class AnalysisContext(
    val originalPixels: IntArray,
    val width: Int,
    val height: Int,
    val scaledPixels: IntArray? = null,
    val scaledWidth: Int = 0,
    val scaledHeight: Int = 0,
    val grayMatrix: Array<IntArray>? = null,
    val brightnessStats: Pair<Double, Double>? = null
)
