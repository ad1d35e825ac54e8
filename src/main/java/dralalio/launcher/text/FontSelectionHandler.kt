package dralalio.launcher.text

import dralalio.launcher.core.LauncherContext

/** What a font choice is applied with. */
class FontSelectionHandler(val fontManager: FontManager, val context: LauncherContext)
