package dralalio.launcher.text

/** One choice of the font panel: a text size, a font file or the pro font. */
open class FontTile

/** The pro font of the font panel. */
object ProFontOption : FontTile()
