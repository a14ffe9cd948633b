package app.size

/** A side of [px] pixels. */
data class PixelDimension(val px: Int) : Dimension()

/** A side of no pixels. */
object ZeroDimension : Dimension() {
    /**
     * Without this override an object prints as its class name plus a hash code.
     */
    override fun toString(): String = "ZeroDimension"
}
