package common

/** How the user reached an item. */
enum class ItemEvent {
    CLICK,
    LONG_CLICK,
}
