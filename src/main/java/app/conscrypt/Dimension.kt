package app.conscrypt

/** One side of a [app.size.Size]. */
abstract class Dimension
