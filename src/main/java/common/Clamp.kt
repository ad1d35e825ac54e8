package common

/** [value] kept within [min]..[max]; when min > max, max wins. */
fun clamp(value: Int, min: Int, max: Int): Int = if (value < min) min.coerceAtMost(max) else value.coerceAtMost(max)

@JvmName("clampTo")
fun Int.clamp(min: Int, max: Int): Int = clamp(this, min, max)
