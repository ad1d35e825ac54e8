package common

import android.app.Activity
import android.content.pm.LauncherApps
import android.os.UserHandle
import android.os.UserManager
import app.widget.BaseScreen
import app.widget.ScreenContract
import app.widget.ScreenType
import app.widget.KeySource
import app.widget.UserHandle2
import dralalio.launcher.core.LauncherContext
import dralalio.launcher.notification.NotificationActionItem
import dralalio.launcher.notification.NotificationHost
import dralalio.launcher.scrollbar.SectionedItemList
import dralalio.launcher.shortcut.HomeShortcuts
import dralalio.launcher.ui.AppEntry
import dralalio.launcher.ui.AppItem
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

    private val appsCallback = object : LauncherApps.Callback() {
        override fun onPackageRemoved(packageName: String, user: UserHandle) = load()
        override fun onPackageAdded(packageName: String, user: UserHandle) = load()
        override fun onPackageChanged(packageName: String, user: UserHandle) = load()
        override fun onPackagesAvailable(packageNames: Array<out String>, user: UserHandle, replacing: Boolean) = load()
        override fun onPackagesUnavailable(packageNames: Array<out String>, user: UserHandle, replacing: Boolean) = load()
    }

    private val favoritesListener: () -> Unit = { load() }

    /** The notices due in the home list, by type, newest last. */
    private val notices = LinkedHashMap<NotificationType, LauncherNotification>()

    private val noticeHost = object : LauncherNotification.Host {
        override val appCore get() = ctx
    }

    /** A notice posted on the event bus: its source says whether it is due and builds it; the list follows. */
    private val eventListener = EventBus.Listener { type, source ->
        if (source !is LauncherNotification.Source) return@Listener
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

    private val screenStackListener = ScreenStack.Listener { top ->
        shownScreen?.removeContentListener(screenContentListener)
        shownScreen = top
        top?.addContentListener(screenContentListener)
        (top?.contract() ?: homeContract)?.let { show(it) }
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
        favorites.addListener(favoritesListener)
        ctx.currentFont().addListener(favoritesListener)
        ctx.dbObserver.addObserver(iconsObserver)
        ctx.dbObserver.addObserver(shortcutsObserver)
        ctx.screenStack.addListener(screenStackListener)
        ctx.notificationHost.callback = notificationCallback
        ctx.eventBus.addListener(eventListener)
        screenStackListener.onTopChanged(ctx.screenStack.top)
        // The home screen hears when the search opens or closes, whoever opened or closed it.
        ctx.navigator.searchBarState().observe(activity) { state ->
            ctx.homeEvents.emit(if (state == null) SectionState.CLOSED else SectionState.OPEN_SEARCH)
        }
        load()
    }

    fun stop() {
        if (!started) return
        started = false
        launcherApps.unregisterCallback(appsCallback)
        favorites.removeListener(favoritesListener)
        ctx.currentFont().removeListener(favoritesListener)
        ctx.dbObserver.removeObserver(iconsObserver)
        ctx.dbObserver.removeObserver(shortcutsObserver)
        ctx.screenStack.removeListener(screenStackListener)
        if (ctx.notificationHost.callback === notificationCallback) ctx.notificationHost.callback = null
        ctx.eventBus.removeListener(eventListener)
        loadJob?.cancel()
    }

    fun onStart() {
        ctx.scrollbarPresenter.updateVisibility()
    }

    /** Leaving the home screen drops a search that was left open. */
    fun onStop() {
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
            val apps = withContext(Dispatchers.Default) { queryApps() }
            bind(apps)
        }
    }

    private fun queryApps(): List<AppEntry> {
        val collator = Collator.getInstance()
        val users = activity.getSystemService(UserManager::class.java).userProfiles
        return users.flatMap { user -> launcherApps.getActivityList(null, user) }
            .map { info ->
                AppEntry(info.label, info.componentName, info.user,
                    ctx.iconManager.loadAppIcon(info) ?: info.getBadgedIcon(0))
            }
            // Grouped by the letter the scrollbar shows, then in label order within a letter.
            .sortedWith(compareBy<AppEntry> { sectionChar(it) }.thenComparator { a, b ->
                collator.compare(a.label.toString(), b.label.toString())
            })
    }

    private fun sectionChar(entry: AppEntry): Char =
        entry.label.toString().trim().uppercase().firstOrNull() ?: Char.MIN_VALUE

    private fun bind(apps: List<AppEntry>) {
        val starred = favorites.components()
        val list = SectionedItemList(ctx, apps.size + 2)
        notices.values.forEach { list.addItem(NoticeItem(ctx, it)) }
        list.addItem(FavoritesItem(ctx, apps.filter { it.component in starred }))
        HomeShortcuts.pinned(ctx).forEach { list.addItem(it) }
        val notifications = ctx.notificationHost.currentItems()
        apps.forEachIndexed { index, entry ->
            list.addItem(AppItem(ctx, index + 1, entry, favorites))
            HomeShortcuts.under(ctx, entry).forEach { list.addItem(it) }
            // The current notification card of an app goes right under the app's row.
            notifications.filter {
                val model = it.getNotificationModel()
                model.packageName == entry.component.packageName && model.user == entry.user
            }.forEach {
                list.addItem(NotificationActionItem(ctx, it, it.getOrCreateHolder(),
                    KeySource.generator.nextKey().toInt(), false, false))
            }
        }
        list.addItem(SettingsItem(ctx, apps.size + 1))
        val contract = ScreenContract(ScreenType.HOME, list.items, list.getSectionsIfReady())
        homeContract = contract
        if (shownScreen == null) show(contract)
    }

    private fun show(contract: ScreenContract) {
        ctx.scrollbarController.bindScreen(contract, false)
        ctx.scrollbarPresenter.onListStateChanged(contract)
    }
}
