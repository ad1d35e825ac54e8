package common

import dralalio.launcher.savesystem.AppDao
import dralalio.launcher.savesystem.Database

/** The stored apps. */
class AppRepository(private val database: Database) {
    /** Ids of the stored app entries. */
    val appIds: AppDao get() = database.appDao
}
