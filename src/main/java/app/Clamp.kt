package app

/** This value kept within [min]..[max]. */
fun Int.clamp(min: Int, max: Int): Int = common.clamp(this, min, max)
