package dralalio.launcher.purchase

/** Holds three values of the same type. */
open class TripleHolder<T>(
    val first: T,
    val second: T,
    val third: T,
)
