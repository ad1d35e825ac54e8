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
import kotlinx.coroutines.launch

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

    /** Used by the purchase manager while it is built, so declared before it. */
    val analytics = app.Analytics(appContext)
    val activityRunner = common.ActivityRunner(appContext)
    val networkMonitor = common.NetworkMonitor(appContext)
    val connectivity get() = networkMonitor
    val onboardingFlags = common.OnboardingFlags(preferences)
    val appInfo = common.AppInfo(appContext)
    val httpClient: okhttp3.OkHttpClient by lazy { okhttp3.OkHttpClient() }
    val okHttpClient get() = httpClient
    val purchaseSettings = dralalio.launcher.purchase.PurchaseSettings(saveSystem)

    /** Components registered via [addListener]; [shutdown] shuts them down in order. */
    private val listeners = mutableListOf<ScopedComponent>()

    val notifier = Notifier(appContext)
    val settings = Settings()
    val fileManager = FileManager(appContext, settings)
    val sessionStore = SessionStore(settings.sessionConfig)
    val dialogManager = DialogManager(appContext)
    val purchaseManager =
        PurchaseManager(this, LauncherSnapshot(database))

    val widgetUpdater = WidgetUpdater(appContext, preferences)
    val densityHelper = DensityHelper(appContext, preferences)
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
    val notificationReplyHelper = dralalio.launcher.notification.NotificationReplyHelper(appContext)
    val notificationDispatcher = dralalio.launcher.notification.NotificationDispatcher()
    /** The notification-access dialogs, also the source of the notification notices on the event bus. */
    val notificationDialogs by lazy {
        dralalio.launcher.notification.NotificationDialogFactory(dralalio.launcher.notification.DialogConfig(this), this)
    }
    val services = LauncherServices(this)
    val appModel = app.widget.AppModel(this)

    val context: Context get() = appContext
    val holder = app.widget.ItemHolder()
    val prefs: SharedPreferences get() = preferences
    val json get() = dataStore
    val themeSettings get() = settings
    val blacklistStore = BlacklistStore(preferences, dbAccess)
    val usageStore get() = database.appDao()

    /** Used by the secret commands. */
    val stateHolder = HomeStateHolder()
    val locationStore = LocationStore(preferences)
    val rootChecker = RootChecker(appContext)
    /** The Pro lock-screen action a double tap on home runs; whether it needs the root workaround is worked out at start. */
    val lockScreenManager = dralalio.launcher.lock_screen.LockScreenManager(this, purchaseManager)
        .also { launch { it.determineUseWorkaroundAutomatically() } }
    val rateDialog by lazy { RateDialog(this) }
    val launcherPrompt = LauncherPrompt(preferences)
    val analyticsIdProvider = AnalyticsIdProvider(preferences)
    /** The widget shown in the home list, if any. */
    val homeWidget: dralalio.launcher.widget.HomeWidget?
        get() = home.widgets.firstOrNull()
    /** Launchable-activity lookups and the icon pack picker of the icon code. */
    val iconPack by lazy { common.ActivityResolver(appContext) }
    private val iconPacks by lazy { dralalio.launcher.icon.IconPackManager(this) }
    fun iconPackManager() = iconPacks
    val dialogHost get() = dialogManager
    val taskRunner by lazy { common.TaskRunner(this) }
    val dialogs get() = dialogManager
    private val textFonts by lazy { dralalio.launcher.text.FontManager(this) }
    fun currentFont() = textFonts
    fun getAppComponent(): LauncherContext = this
    val fontManager by lazy { dralalio.launcher.ui.FontManager() }
    fun getFontSettings() = fontManager

    /** Home screen: its list, fast-scroll bar, navigation, theme and events. */
    val activityTracker = dralalio.launcher.ui.ActivityTracker(appContext)
    val activity: Context get() = activityTracker.lastActivity ?: appContext
    val homeEvents = dralalio.launcher.ui.HomeEvents()
    val navigator = dralalio.launcher.ui.HomeNavigator({ activity }) { shortcutManager.handleSesameShortcut(it) }
    fun navigator() = navigator
    val navigation get() = navigator
    fun uiState() = navigator
    val themeManager by lazy { dralalio.launcher.ui.ThemeManager(appContext, fontManager) }
    fun appearance() = themeManager
    fun themeManager(): dralalio.launcher.ui.ThemeManager = themeManager
    fun dimensions() = densityHelper
    val fabGestures = dralalio.launcher.ui.FabGestures(navigator, homeEvents)
    val fabController = dralalio.launcher.ui.FabController()
    val localePlugin = dralalio.launcher.ui.LocalePlugin(fabGestures)
    val scrollbarController = app.widget.ScrollbarController(holder)
    val scrollbarPresenter = dralalio.launcher.scrollbar.ScrollbarPresenter(this, scrollbarController, scrollbarController)

    /** App widget hosting, the widget picker's data and home-screen prompts. */
    val widgetHost = dralalio.launcher.widget.WidgetHost(this)
    val appWidgetHost get() = widgetHost.appWidgetHost
    val widgetStore get() = widgetHost
    val widgetManager by lazy { dralalio.launcher.widget.WidgetManager(this) }
    val iconLoader by lazy { iconManager.createIconLoader() }
    val screenStack = common.ScreenStack()
    val scrollbar by lazy { common.SectionActions(this) }
    val home = common.HomeScreenState()
    val itemController by lazy { common.ItemController(this) }
    val permissionChecker get() = fileManager
    val proStatus get() = purchaseManager
    /** Texts of the list screens. */
    val screenState get() = settings
    val userProfiles by lazy { common.UserProfiles(appContext) }
    val repository by lazy { common.AppRepository(database) }
    val promptManager = common.PromptManager()
    val sharedPreferences: SharedPreferences get() = preferences

    /** Shortcuts: users, the system's shortcut list, stored-shortcut items and their manager. */
    val userStore by lazy { dralalio.launcher.shortcut.UserStore(appContext) }
    val ui by lazy { app.widget.LauncherEvents { activityTracker.lastActivity } }
    val activityContext: Context get() = activity
    private val shortcutSupport by lazy { app.widget.ShortcutRepository(this) }
    fun shortcutRepository() = shortcutSupport
    val shortcutInfoSource by lazy { dralalio.launcher.shortcut.ShortcutInfoSource(this) }
    private val shortcutCohorts by lazy { dralalio.launcher.shortcut.ShortcutStore(this) }
    fun shortcutStore() = shortcutCohorts
    val sesame by lazy { dralalio.launcher.sesame.SesameIntegration(this, common.LifecycleHost(appContext)) }
    val shortcutManager by lazy { dralalio.launcher.shortcut.ShortcutManager(this, shortcutSupport, sesame) }
    val events by lazy { app.widget.GuiEvents(appContext) }
    val prefsStore by lazy { dralalio.launcher.shortcut.ShortcutPrefs(preferences) }
    fun widgetsRepository() = widgetManager.SpecStore()
    init { app.widget.ToastHelper.init(appContext) }
    /** The icon pack manager listens to purchases from the start: an unpaid user's pro pack is dropped at once. */
    init { iconPackManager() }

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
