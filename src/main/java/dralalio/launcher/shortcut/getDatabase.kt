package dralalio.launcher.shortcut

import dralalio.launcher.core.LauncherContext
import dralalio.launcher.savesystem.Database

/** The hub's database, as the pin-change bodies ask for it. */
internal fun LauncherContext.getDatabase(): Database = database
