/*
 * Builds the launcher's component hub from the application context, default preferences, a new
 * save database and a save system.
 */
package dralalio.launcher.core

import android.content.Context
import android.preference.PreferenceManager
import dralalio.launcher.savesystem.SaveDatabaseFactory
import dralalio.launcher.savesystem.SaveSystem

/** Builds the hub from the application context. */
class AppComponent(context: Context) {
    /**
     * Falls back to the given context when applicationContext is null.
     */
    private val appContext: Context = context.applicationContext ?: context

    fun createContext(): LauncherContext {
        val preferences = PreferenceManager.getDefaultSharedPreferences(appContext)
        // Each call builds a new database and save system.
        return LauncherContext(
            LauncherContext.Config(
                context = appContext,
                database = SaveDatabaseFactory.createDatabase(appContext),
                preferences = preferences,
                saveSystem = SaveSystem(appContext)
            )
        )
    }
}
