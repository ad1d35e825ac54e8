package androidx.lifecycle

/** Back-press hook: answers whether the press was used up. */
interface wYQaQyKur9P {
    fun vVCoTAEE7lr(): Boolean
}
