package common

import android.app.Activity
import android.content.SharedPreferences
import android.content.pm.LauncherApps
import android.os.UserHandle
import android.os.UserManager
import app.widget.BaseScreen
import app.widget.ScreenContract
import app.widget.ScreenType
import app.widget.UserHandle2
import dralalio.launcher.core.BlacklistStore
import dralalio.launcher.core.LauncherContext
import dralalio.launcher.core.SystemStateChecker
import dralalio.launcher.notification.NotificationHost
import dralalio.launcher.scrollbar.SectionedItemList
import dralalio.launcher.shortcut.HomeShortcuts
import dralalio.launcher.ui.AppEntry
import dralalio.launcher.ui.AppItem
import dralalio.launcher.ui.AppRows
import dralalio.launcher.ui.DefaultHomePrompt
import dralalio.launcher.ui.PromptItem
import dralalio.launcher.ui.Favorites
import dralalio.launcher.ui.FavoritesItem
import dralalio.launcher.ui.HomeActivity
import dralalio.launcher.ui.NoticeItem
import dralalio.launcher.ui.SettingsItem
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.text.Collator

/**
 * Presenter of the home screen: builds the home list (the favourites row, the launchable apps
 * under their letters, the settings row), rebuilds it when apps or favourites change, and answers
 * the home, launcher and back requests.
 */
class HomePresenter(private val activity: HomeActivity, private val ctx: LauncherContext) {

    private val launcherApps = activity.getSystemService(LauncherApps::class.java)
    private val favorites = Favorites(ctx.preferences)
    private var loadJob: Job? = null
    private var started = false
    private val widgetRows = dralalio.launcher.widget.HomeWidgetRows(ctx, activity) { load() }

    private val appsCallback = object : LauncherApps.Callback() {
        override fun onPackageRemoved(packageName: String, user: UserHandle) = load()
        override fun onPackageAdded(packageName: String, user: UserHandle) = load()
        override fun onPackageChanged(packageName: String, user: UserHandle) = load()
        override fun onPackagesAvailable(packageNames: Array<out String>, user: UserHandle, replacing: Boolean) = load()
        override fun onPackagesUnavailable(packageNames: Array<out String>, user: UserHandle, replacing: Boolean) = load()
    }

    /** A new font or font size: the labels are drawn again. */
    private val fontListener: () -> Unit = { load() }

    /** The notices due in the home list, by type, newest last. */
    private val notices = LinkedHashMap<NotificationType, LauncherNotification>()

    /** The source of each notice type posted so far, asked again on a refresh. */
    private val sources = LinkedHashMap<NotificationType, LauncherNotification.Source>()

    private val noticeHost = object : LauncherNotification.Host {
        override val appCore get() = ctx
    }

    /** A notice posted on the event bus: its source says whether it is due and builds it; the list follows. */
    private val eventListener = EventBus.Listener { type, source ->
        if (source !is LauncherNotification.Source) return@Listener
        sources[type] = source
        ctx.launch {
            if (source.shouldShow(type)) notices[type] = source.createNotification(type, noticeHost) else notices.remove(type)
            load()
        }
    }

    /** A queue update of the notification host: the list is built again with the current cards. */
    private val notificationCallback = object : NotificationHost.Callback {
        override fun onUpdate(owner: UserHandle2, changed: Boolean) = load()
    }

    /** The app list; a screen pushed over it (e.g. the widget picker) is shown instead while open. */
    private var homeContract: ScreenContract? = null
    private var shownScreen: BaseScreen? = null

    private val screenContentListener = BaseScreen.ContentListener { screen ->
        if (screen === shownScreen) show(screen.contract())
    }

    /** The query typed into the search bar; while it is not empty the search results are shown. */
    private var query = ""

    /** Sesame's results beside the app matches; once they are in, they show if still searching. */
    private val sesameResults = dralalio.launcher.sesame.SesameSearchResults(ctx) { if (shownScreen == null && query.isNotEmpty()) showCurrent() }

    /** The apps of the last load, which the search picks its results from. */
    private var apps: List<AppEntry> = emptyList()

    /** The shortcut rows of the last load, built with the apps off the main thread (Sesame items refuse it). */
    private var shortcuts = HomeShortcuts.Rows()

    /** A hidden app leaves the list; a starred or unstarred app joins or leaves the favourites row. */
    private val prefsListener = SharedPreferences.OnSharedPreferenceChangeListener { _, key ->
        if (key == BlacklistStore.KEY || key == Favorites.KEY) load()
    }

    /** The prompts shown as cards at the top of the list. */
    private val promptListener = PromptManager.Listener { if (started && homeContract != null) bind(apps) }

    private val defaultHomePrompt = DefaultHomePrompt(ctx)

    /** Asked at each load whether locale, OS or save version changed since the last one. */
    private val systemState = SystemStateChecker(ctx)

    private val screenStackListener = ScreenStack.Listener { top ->
        shownScreen?.removeContentListener(screenContentListener)
        shownScreen = top
        top?.addContentListener(screenContentListener)
        showCurrent()
    }

    /** A new icon pack or icon shape: the list is built again with the new icons. */
    private val iconsObserver = DbObserver.Observer { code, change ->
        // One item's new icon (a custom icon) or all of them: the list is built again.
        if (change == app.IconReloader.CHANGE_ICON) load()
    }

    /** A shortcut shown, changed or dropped: the list is built again with its shortcut rows. */
    private val shortcutsObserver = HomeShortcuts.observer(ctx) { load() }

    fun start() {
        if (started) return
        started = true
        launcherApps.registerCallback(appsCallback)
        ctx.currentFont().addListener(fontListener)
        ctx.dbObserver.addObserver(iconsObserver)
        ctx.dbObserver.addObserver(shortcutsObserver)
        ctx.screenStack.addListener(screenStackListener)
        ctx.notificationHost.callback = notificationCallback
        ctx.eventBus.addListener(eventListener)
        ctx.preferences.registerOnSharedPreferenceChangeListener(prefsListener)
        ctx.notificationDialogs.postNotices()
        screenStackListener.onTopChanged(ctx.screenStack.top)
        // The home screen hears when the search opens or closes, whoever opened or closed it.
        ctx.navigator.searchBarState().observe(activity) { state ->
            ctx.homeEvents.emit(if (state == null) SectionState.CLOSED else SectionState.OPEN_SEARCH)
        }
        ctx.navigator.searchScreen.query.observe(activity) { text ->
            query = text
            if (shownScreen == null) showCurrent()
        }
        showPrompts()
        ctx.promptManager.addListener(promptListener)
        load()
    }

    fun stop() {
        if (!started) return
        started = false
        launcherApps.unregisterCallback(appsCallback)
        ctx.currentFont().removeListener(fontListener)
        ctx.dbObserver.removeObserver(iconsObserver)
        ctx.dbObserver.removeObserver(shortcutsObserver)
        ctx.screenStack.removeListener(screenStackListener)
        if (ctx.notificationHost.callback === notificationCallback) ctx.notificationHost.callback = null
        ctx.eventBus.removeListener(eventListener)
        ctx.preferences.unregisterOnSharedPreferenceChangeListener(prefsListener)
        ctx.promptManager.removeListener(promptListener)
        loadJob?.cancel()
    }

    fun onStart() {
        ctx.scrollbarPresenter.updateVisibility()
        showPrompts()
    }

    /**
     * The hub's state holder: a commit shows what changed (the prompts and the list as it is), a
     * refresh loads the apps again and asks each notice's source anew.
     */
    fun onStateChanged(reload: Boolean) {
        if (!started) return
        showPrompts()
        if (!reload) {
            if (homeContract != null) bind(apps)
            return
        }
        sources.forEach { (type, source) -> eventListener.onEvent(type, source) }
        load()
    }

    /** The set-default-launcher prompt shows while this app is not the default home app. */
    private fun showPrompts() {
        ctx.promptManager.show(PromptType.SET_DEFAULT_LAUNCHER, defaultHomePrompt)
    }

    /** Leaving the home screen drops a search that was left open and expires the notifications shown. */
    fun onStop() {
        ctx.notificationHost.expireItems()
        if (ctx.navigator.currentType() == ScreenType.SEARCH) {
            ctx.navigator.closeSearch()
        }
    }

    /** Back closes the search or the screen on top, or else takes the list back to its top. */
    fun onBack() {
        if (ctx.navigator.currentType() == ScreenType.SEARCH) {
            ctx.navigator.closeSearch()
        } else if (!ctx.screenStack.pop()) {
            ctx.homeEvents.emit(SectionState.SCROLL_TO_TOP)
        }
    }

    /** Home pressed: whatever lies over the list closes; pressed again on home, the list goes up. */
    fun onHome(activity: Activity, cleared: Boolean) {
        this.activity.dismissAll(cleared, false)
        ctx.navigator.closeSearch()
        // Shortcuts not loaded yet (another app was the default home) load once this one may read them.
        ctx.shortcutManager.onUserChanged(ctx.userStore.currentUser)
        if (cleared) {
            ctx.homeEvents.emit(SectionState.SCROLL_TO_TOP)
        }
    }

    /** The launcher's own icon was tapped while it runs: back to the plain home screen. */
    fun onLauncher() {
        activity.showHome()
        ctx.navigator.closeSearch()
    }

    private fun load() {
        loadJob?.cancel()
        loadJob = ctx.launch {
            val (apps, rows) = withContext(Dispatchers.Default) { queryApps().let { it to HomeShortcuts.rows(ctx, it) } }
            shortcuts = rows
            bind(apps.filterNot { ctx.blacklistStore.isBlacklisted(it) })
        }
    }

    private fun queryApps(): List<AppEntry> {
        val collator = Collator.getInstance()
        val users = activity.getSystemService(UserManager::class.java).userProfiles
        val changed = systemState.isStateChanged()
        return AppRows(ctx).store(users.flatMap { user -> launcherApps.getActivityList(null, user) }, changed)
            .also { if (changed) systemState.saveState() }
            // Grouped by the letter the scrollbar shows, then in label order within a letter.
            .sortedWith(compareBy<AppEntry> { sectionChar(it) }.thenComparator { a, b ->
                collator.compare(a.label.toString(), b.label.toString())
            })
    }

    private fun sectionChar(entry: AppEntry): Char =
        entry.label.toString().trim().uppercase().firstOrNull() ?: Char.MIN_VALUE

    private fun bind(apps: List<AppEntry>) {
        this.apps = apps
        val starred = favorites.components()
        val list = SectionedItemList(ctx, apps.size + 2)
        ctx.promptManager.prompts.forEach { list.addItem(PromptItem(ctx, it)) }
        notices.values.forEach { list.addItem(NoticeItem(ctx, it)) }
        widgetRows.addWidgets(list)
        list.addItem(FavoritesItem(ctx, apps.filter { it.component in starred }))
        shortcuts.pinned.forEach { list.addItem(it) }
        val notifications = ctx.notificationHost.currentItems()
        apps.forEachIndexed { index, entry ->
            list.addItem(AppItem(ctx, index + 1, entry, favorites))
            shortcuts.under[entry]?.forEach { list.addItem(it) }
            // The current notification card of an app goes right under the app's row.
            notifications.filter {
                val model = it.getNotificationModel()
                model.packageName == entry.component.packageName && model.user == entry.user
            }.forEach { item -> ctx.notificationHost.cards(ctx, item).forEach { list.addItem(it) } }
        }
        list.addItem(SettingsItem(ctx, apps.size + 1))
        widgetRows.addEntry(list)
        val contract = ScreenContract(ScreenType.HOME, list.items, list.getSectionsIfReady())
        homeContract = contract
        if (shownScreen == null) showCurrent()
    }

    /** The search results for [query]: the apps whose label holds it. */
    private fun searchResults(query: String): ScreenContract {
        val list = SectionedItemList(ctx, apps.size)
        apps.filter { AppRows.matches(it.label, query) }.forEachIndexed { index, entry ->
            list.addItem(AppItem(ctx, index + 1, entry, favorites))
        }
        sesameResults.rowsFor(query).forEach { list.addItem(it) }
        return ScreenContract(ScreenType.SEARCH, list.items, list.getSectionsIfReady())
    }

    /** Shows the screen on top, else the search results while a query is typed, else the app list. */
    private fun showCurrent() {
        val contract = shownScreen?.contract()
            ?: (if (query.isNotEmpty()) searchResults(query) else homeContract)
            ?: return
        show(contract)
    }

    private fun show(contract: ScreenContract) {
        ctx.scrollbarController.bindScreen(contract, false)
        ctx.scrollbarPresenter.onListStateChanged(contract)
    }
}
