/*
 * Holds a width and a height as Dimension values, compared by value: two sizes are equal exactly
 * when both dimensions are equal, and equal sizes hash alike.
 */
package app.size

class Size(
    val width: Dimension,
    val height: Dimension,
) {
    companion object {
        @JvmField val ZERO = Size(ZeroDimension, ZeroDimension)
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Size) return false

        if (width != other.width) return false
        if (height != other.height) return false

        return true
    }

    override fun hashCode(): Int {
        var result = width.hashCode()
        result = 31 * result + height.hashCode()
        return result
    }

    override fun toString(): String {
        return "Size(width=$width, height=$height)"
    }
}
