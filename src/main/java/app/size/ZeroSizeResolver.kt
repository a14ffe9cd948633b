/*
 * Resolves every request to Size.ZERO; all instances are equal and share one hash, so any instance
 * can stand in for another as a key.
 */
package app.size

/** A [SizeResolver] that always returns [Size.ZERO]. */
internal class ZeroSizeResolver : SizeResolver {

    override suspend fun size(): Size = Size.ZERO

    override fun equals(other: Any?): Boolean {
        return this === other || other is ZeroSizeResolver
    }

    override fun hashCode(): Int {
        return Size.ZERO.hashCode()
    }
}
