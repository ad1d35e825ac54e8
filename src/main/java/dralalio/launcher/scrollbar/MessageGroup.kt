package dralalio.launcher.scrollbar

/** Kind of a scrollbar section; the order is the order of the sections in the home list. */
enum class MessageGroup {
    NONE,
    FAVORITES,
    ALPHABET,
    SETTINGS
}
