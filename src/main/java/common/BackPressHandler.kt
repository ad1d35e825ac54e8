package common

/** Back-press hook: answers whether the press was used up. */
interface BackPressHandler {
    fun handleBackPress(): Boolean
}
