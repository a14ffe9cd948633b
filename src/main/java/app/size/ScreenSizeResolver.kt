package app.size

import android.content.Context
import kotlin.math.max

/** A [SizeResolver] that resolves to a square as large as the longer side of the [context]'s display. */
internal class ScreenSizeResolver(private val context: Context) : SizeResolver {

    override suspend fun size(): Size {
        val metrics = context.resources.displayMetrics
        // The longer side lets the square cover either orientation: a 1080x2400 display gives
        // 2400x2400.
        val maxDimension = max(metrics.widthPixels, metrics.heightPixels)
        val dimension = PixelDimension(maxDimension)
        return Size(dimension, dimension)
    }

    /**
     * Resolvers built on the same context compare equal.
     */
    override fun equals(other: Any?): Boolean {
        return this === other || other is ScreenSizeResolver && context == other.context
    }

    override fun hashCode(): Int {
        return context.hashCode()
    }
}
