package dralalio.launcher.text

/** A text size choice of the font panel. */
class FontSizeOption(private val size: Int) : FontTile() {
    fun size() = size
}
