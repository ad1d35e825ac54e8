package dralalio.launcher.text

/** A text size choice of the font panel. */
class LayoutManagerHost(private val size: Int) : FontTile() {
    fun size() = size
}
