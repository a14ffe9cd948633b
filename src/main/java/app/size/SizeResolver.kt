package app.size

/** Gives the [Size] an image is to be loaded at. */
interface SizeResolver {
    /**
     * This suspends, so an implementation can wait until the size is known.
     */
    suspend fun size(): Size
}
