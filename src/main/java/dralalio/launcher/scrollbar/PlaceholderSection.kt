package dralalio.launcher.scrollbar

/** Key of items outside every section: they get no header and no entry on the fast-scroll bar. */
class PlaceholderSection private constructor() : SectionKey(SectionGroup.NONE) {
    companion object {
        val INSTANCE = PlaceholderSection()
    }
}
