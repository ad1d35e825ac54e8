package dralalio.launcher.text

/** One choice of the font panel: a text size or a font file. */
open class FontTile
