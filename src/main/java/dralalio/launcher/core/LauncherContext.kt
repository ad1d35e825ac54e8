package dralalio.launcher.core

import android.content.Context
import android.content.SharedPreferences
import dralalio.launcher.savesystem.Database
import dralalio.launcher.savesystem.SaveSystem
import dralalio.launcher.dialog.DialogManager
import dralalio.launcher.icon.IconManager
import dralalio.launcher.savesystem.SaveStore
import dralalio.launcher.scrollbar.ScrollbarItems
import common.DbAccess
import common.DbObserver
import app.widget.DensityHelper
import common.EventBus
import common.FileManager
import common.Notifier
import common.PurchaseManager
import common.SessionStore
import common.Settings
import common.WidgetUpdater
import common.createDataStore
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel

/**
 * Holds the launcher's shared components and serves as their coroutine scope.
 */
class LauncherContext(config: LauncherContext.Config) : CoroutineScope by MainScope(), ScopedComponent {
    class Config(
        val context: Context,
        val database: Database,
        val preferences: SharedPreferences,
        val saveSystem: SaveSystem
    )

    /**
     * Fields initialize in declaration order, so each component can only use components declared
     * above it.
     */
    val appContext: Context = config.context
    val database = config.database
    val preferences = config.preferences
    val saveSystem = config.saveSystem
    val saveStore = SaveStore(preferences)
    val dataStore = createDataStore {
        lenient = true
        ignoreUnknown = true
        includeDefaults = true
        allowComplexKeys = true
    }

    val eventBus = EventBus()

    /** Components registered via [addListener]; [shutdown] shuts them down in order. */
    private val listeners = mutableListOf<ScopedComponent>()

    val notifier = Notifier(appContext)
    val settings = Settings()
    val fileManager = FileManager(appContext, settings)
    val sessionStore = SessionStore(settings.sessionConfig)
    val dialogManager = DialogManager(appContext)
    val purchaseManager =
        PurchaseManager(this, Message(database))

    val widgetUpdater = WidgetUpdater(appContext, preferences)
    val shortcutStore = DensityHelper(appContext, preferences)
    val dbAccess = DbAccess.getInstance(appContext)
    val iconManager = IconManager(appContext, preferences, dbAccess)
    /**
     * Receives this core while the constructor is still running; scrollbarHelper is not yet
     * assigned at that point.
     */
    val dbObserver = DbObserver(this)
    val scrollbarHelper = ScrollbarItems(appContext)

    /** Notification queues fed by the notification listener service (also read under the names below). */
    val notificationHost = dralalio.launcher.notification.NotificationHost(appContext)
    val notificationHelper get() = notificationHost
    val notificationQueue get() = notificationHost

    val context: Context get() = appContext
    val prefs: SharedPreferences get() = preferences
    val json get() = dataStore
    val densityHelper get() = shortcutStore
    fun getAppComponent(): LauncherContext = this

    /**
     * Duplicates are kept, so registering a component twice makes shutdown call it twice.
     */
    fun addListener(component: ScopedComponent) { listeners += component }

    /**
     * Listeners shut down first, while the scope is still active and the database still open; the
     * scope is then cancelled before the database closes.
     */
    override fun shutdown() {
        listeners.forEach { component -> component.shutdown() }
        cancel()
        database.close()
    }
}

/** The hub under its other name. */
typealias AppCore = LauncherContext
