package dralalio.launcher.scrollbar

/** Kind of a scrollbar section; the order is the order of the sections in the home list. */
enum class SectionGroup {
    NONE,
    FAVORITES,
    ALPHABET,
    SETTINGS
}
