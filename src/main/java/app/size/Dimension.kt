package app.size

/** One side of a [Size]. */
abstract class Dimension
