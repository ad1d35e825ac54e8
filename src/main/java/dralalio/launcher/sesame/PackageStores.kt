package dralalio.launcher.sesame

import dralalio.launcher.savesystem.AppDao
import dralalio.launcher.savesystem.Database

/** The App table, as the Sesame items look up labels and icons of apps. */
val Database.packageStore: AppDao get() = appDao
