/*
 * Keeps the launcher's shortcut data in step: it loads shortcuts into the shortcut database once,
 * mirrors pinned items into two cohort stores, and pins, creates, launches or lists shortcuts on
 * request. Construction registers the manager with four event sources and then calls loadIfNeeded.
 * Guarded by loadScheduled and two preference flags, loadIfNeeded either runs loadAllNsc or starts
 * a LiveChangesTask. Pin changes go through changeShortcutPinnedState, which runs one of two
 * coroutine bodies on Dispatchers.IO depending on the shortcut's type. reload and resetAndLoad
 * clear a flag and loadScheduled before calling loadIfNeeded again. The list readers merge
 * repository, sesameStore and database results, and any database error becomes an empty list.
 */
package dralalio.launcher.shortcut

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.content.IntentSender
import android.content.pm.LauncherApps
import android.graphics.Rect
import android.os.Bundle
import android.os.UserHandle
import android.widget.Toast

import androidx.core.content.edit

import dralalio.launcher.ui.AppEntry
import app.widget.IconInfo
import app.widget.LauncherEvents
import app.widget.PinResult
import app.widget.PinTarget
import app.widget.ShortcutBatch
import app.widget.ShortcutChange
import app.widget.ShortcutInfo2
import app.widget.ShortcutListener
import app.widget.ShortcutManagerBase
import app.widget.ShortcutRepository
import app.widget.ToastHelper
import app.widget.UserHandle2
import app.widget.WidgetSpec
import common.logError
import app.widget.reportError

import dralalio.launcher.R
import dralalio.launcher.core.LauncherApp
import dralalio.launcher.icon.IconLoader
import dralalio.launcher.savesystem.Database
import dralalio.launcher.sesame.SesameActionItem
import dralalio.launcher.sesame.SesameIntegration
import dralalio.launcher.sesame.SesameShortcutItem
import dralalio.launcher.util.Callback
import dralalio.launcher.util.FeatureFlags
import dralalio.launcher.util.LauncherUtil
import dralalio.launcher.util.SwitchCaseException

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn

import ninja.sesame.lib.bridge.v1.SesameShortcut
import ninja.sesame.lib.bridge.v1.ShortcutAction

/**
 * The base class receives cohort ids 4 and 9, which are the only cohorts that onItemAdded and
 * onItemRemoved act on.
 */
class ShortcutManager(
    val launcher: LauncherApp,
    private val support: ShortcutRepository,
    private val sesameStore: SesameIntegration
) : ShortcutManagerBase(arrayOf(4, 9)),
        ShortcutListener,
        LauncherEvents.Listener,
        ShortcutRepository.ProStatusListener {

    /**
     * Holds the two initialization flags that loadIfNeeded reads and that markInitialized, reload
     * and resetAndLoad write.
     */
    private var prefs = launcher.prefs

    /**
     * A system-type shortcut reaches the system's list only while FeatureFlags.supportShortcuts is
     * on. Every other case, including a system-type shortcut with the flag off, changes the table
     * row instead. That path calls publish on the returned PinResult after the IO block has
     * returned.
     */
    suspend fun changeShortcutPinnedState(shortcut: StoredShortcut, isPinned: Boolean) {
        if (shortcut.getType() == ShortcutEntityFactory.TYPE_SYSTEM && FeatureFlags.supportShortcuts) {
            withContext(Dispatchers.IO) {
                changePinnedStateSync(shortcut, isPinned)
            }
        } else {
            withContext(Dispatchers.IO) {
                changePinnedStateDb(shortcut, isPinned)
            }.publish()
        }
    }

    /** The hub, as the pin-change bodies reach it. */
    internal val context get() = launcher

    /** The system's shortcut list, as the pin-change bodies reach it. */
    internal val launcherShortcuts get() = support

    /** Items as the hub keeps them: each reconciled item is marked removed (saved flag 2) and leaves the lists. */
    private val Database.descriptor get() = object {
        fun reconcile(items: List<IconInfo>) = items.forEach {
            launcher.saveStore.setFlag(it.id, 2)
            launcher.shortcutInfoSource.remove(it.id)
            launcher.dbObserver.notifyChange(it.code, 1)
        }
    }

    /** Opens the launch intent of a stored Sesame shortcut (type 2) through Sesame. */
    fun launchIntent(intent: Intent) = handleSesameIntent(intent)

    /** Sets the pin on the system's shortcut list (ChangePinnedStateSyncCoroutine). */
    private suspend fun CoroutineScope.changePinnedStateSync(shortcut: StoredShortcut, pinned: Boolean) {
        // Both bodies share one ChangePinnedStateCoroutine holding this manager, the shortcut and
        // the flag. The body is handed the caller's continuation directly, so it either finishes
        // at once or resumes the caller later. Its result is discarded here.
        val body = ChangePinnedStateSyncCoroutine(ChangePinnedStateCoroutine(this@ShortcutManager, shortcut, pinned), null)
        suspendCoroutineUninterceptedOrReturn<Any?> { body(this, it) }
    }

    /** Sets the pin in the Shortcut table (ChangePinnedStateDbCoroutine); the result is still to be published. */
    private suspend fun CoroutineScope.changePinnedStateDb(shortcut: StoredShortcut, pinned: Boolean): PinResult {
        val body = ChangePinnedStateDbCoroutine(ChangePinnedStateCoroutine(this@ShortcutManager, shortcut, pinned), null)
        // The body's result is cast to PinResult, so any other result type throws
        // ClassCastException in the caller.
        return suspendCoroutineUninterceptedOrReturn<Any?> { body(this, it) } as PinResult
    }

    /**
     * This is set only after a call gets past the readiness check. Later calls, such as
     * onUserChanged, then do nothing until reload or resetAndLoad clears it. An early return while
     * support is not ready leaves it false, so a later call retries.
     */
    private var loadScheduled = false

    init {
        launcher.ui.results.register(this)
        launcher.ui.register(this)
        launcher.shortcutStore().register(this)
        support.registerProStatus(this)
        // The first load (or, once loaded, the live updates) starts with the manager.
        loadIfNeeded()
    }

    /** A full reload, which drops the legacy (type 0) entries first. */
    fun migrateLegacyShortcuts() = reload()

    /**
     * With FeatureFlags.multiUser on, clearing the flag makes loadIfNeeded run loadAllNsc again.
     * With it off, the cleared flag is never read, so only the BP flag decides. Worked case: the
     * BP flag is true, so nothing reloads.
     */
    fun reload() {
        // Re-initialize and reload shortcut item list
        writeNInitialized(false)
        loadScheduled = false
        loadIfNeeded()
    }

    fun createIntent(key: UserHandle2): Intent? {
        return sesameStore.createIntent(key)
    }

    /**
     * The outcome depends on the flags. With multiUser on and the N flag true, live changes start;
     * with the N flag false, loadAllNsc runs. With multiUser off, the BP flag false runs
     * loadAllNsc and true does nothing. In every case past the readiness check, loadScheduled ends
     * true, even when nothing was started.
     */
    private fun loadIfNeeded() {
        // Shortcut loading is already scheduled
        if (loadScheduled) return
        if (!support.isReady()) return

        if (FeatureFlags.multiUser) {
            if (isNInitialized()) {
                startLiveChanges()
            } else {
                loadAllNsc()
            }
        } else if (!isBpShortcutsInitialized()) {
            loadAllNsc()
        }
        // Prevent scheduling shortcut loading more than once
        loadScheduled = true
    }

    /**
     * Runs in the launcher's scope. On IO it removes the system-type rows, fetches the current
     * shortcuts, turns them into entities and stores them. Success is set only when both the
     * removal and the store step pass, and markInitialized receives it after the IO block returns.
     */
    private fun loadAllNsc() {
        launcher.launch {
            var success = false
            withContext(Dispatchers.IO) {
                val factory = ShortcutEntityFactory(launcher)
                val dao = launcher.database.shortcutDao()

                try {
                    // Drop stored entries of type 0 and mark them with state 2
                    val legacy = dao.getShortcutIds(ShortcutEntityFactory.TYPE_SYSTEM)
                    if (legacy.isNotEmpty()) {
                        // The hub is told about each removed id, through its saved flag, its list
                        // removal and a change notice, before the rows themselves are deleted.
                        launcher.database.descriptor.reconcile(legacy.map {
                            IconInfo(it, 2)
                        })

                        // If reconcile or removeAll throws, the error is logged and the load stops
                        // before fetching. success stays false, so no flag is written and the
                        // shortcuts stay unloaded until reload or resetAndLoad.
                        dao.removeAll(legacy)
                    }
                } catch (e: Exception) {
                    e.logError()
                    return@withContext
                }

                // With multiUser on, the shortcuts of every user in userStore.users are joined
                // into one list. With it off, the list comes from ManifestShortcutLoader.
                val found = if (FeatureFlags.multiUser) {
                    launcher.userStore.users
                            .flatMap { support.getShortcutsForUser(it) }
                } else {
                    ManifestShortcutLoader.load(launcher)
                }

                val entities = found
                        .map { factory.getEntity(it, false) }

                // If the store step fails, the block returns with success still false, just as a
                // failed removal does.
                try {
                    dao.store(entities)
                } catch (e: Exception) {
                    return@withContext
                }

                success = true
            }

            markInitialized(success)
        }
    }

    /**
     * A failed load writes nothing, so the matching flag keeps its previous value. With multiUser
     * on, a successful load sets the N flag and starts live changes; with it off, it sets the BP
     * flag.
     */
    private fun markInitialized(success: Boolean) {
        if (!success) return
        if (FeatureFlags.multiUser) {
            writeNInitialized(true)
            // From the first load on, the system's changes reach the stored shortcuts.
            startLiveChanges()
        } else {
            writeBpInitialized(true)
        }
    }

    private var liveChanges: LiveChangesTask? = null

    /** Starts following the system's shortcut changes, once. */
    private fun startLiveChanges() {
        // Later reloads reuse the existing task, so each manager creates at most one
        // LiveChangesTask.
        if (liveChanges == null) liveChanges = LiveChangesTask(launcher, this, support)
    }

    private fun isNInitialized(): Boolean {
        // This defaults to false, so the first multiUser run with no stored value loads
        // everything.
        return prefs.getBoolean("dralalio.launcher.key.N_SHORTCUTS_INITIALIZED", false)
    }

    private fun writeNInitialized(initialized: Boolean) = prefs.edit {
        putBoolean("dralalio.launcher.key.N_SHORTCUTS_INITIALIZED", initialized)
    }

    /**
     * This does nothing while multiUser is on. Otherwise it clears the BP flag and loadScheduled,
     * so loadIfNeeded runs loadAllNsc, provided support is ready.
     */
    fun resetAndLoad() {
        if (FeatureFlags.multiUser) return

        writeBpInitialized(false)
        loadScheduled = false
        loadIfNeeded()
    }

    private fun isBpShortcutsInitialized(): Boolean {
        // This defaults to true, so a non-multiUser install with no stored value loads nothing
        // until resetAndLoad writes false.
        return prefs.getBoolean("dralalio.launcher.key.BP_APP_SHORTCUTS_INITIALIZED", true)
    }

    private fun writeBpInitialized(initialized: Boolean) = prefs.edit {
        putBoolean("dralalio.launcher.key.BP_APP_SHORTCUTS_INITIALIZED", initialized)
    }

    private fun updateItem(shortcut: StoredShortcut) {
        queueItemUpdate(shortcut, true)
    }

    /**
     * Returns at once; the pin change runs later in a coroutine launched on the launcher. The
     * refreshItem method uses this with pinned false, and updateItem uses it with true.
     */
    private fun queueItemUpdate(shortcut: StoredShortcut, pinned: Boolean) {
        launcher.launch {
            changeShortcutPinnedState(shortcut, pinned)
        }
    }

    override fun onItemRemoved(cohortId: Int, item: ShortcutInfo2) {
        // Only pinned stored shortcuts are mirrored into the cohort stores. The item's cohortId
        // selects at most one of the two branches.
        if (item !is StoredShortcut || !item.isPinned()) return
        // A pinned item leaves a store only when that store's isValidForRemoval accepts it.
        if (cohortId == 4 &&
                launcher.shortcutStore().repository.isValidForRemoval(item)) {

            launcher.shortcutStore().repository.removeShortcut(item)
        }
        if (cohortId == 9 &&
                launcher.shortcutStore().flagsStore.isValidForRemoval(item)) {

            launcher.shortcutStore().flagsStore.removeShortcut(item)
        }
    }

    fun handleSesameShortcut(shortcut: SesameShortcut) {
        sesameStore.handleSesameShortcut(shortcut)
    }

    fun handleSesameIntent(intent: Intent) {
        sesameStore.handleIntent(intent)
    }

    /**
     * With sesameStore enabled, the result is the repository items, then the recent app items,
     * then the pinned rows for the current user only; this branch does not check support.isReady.
     * With it disabled, the pinned rows of all users are added, and only when support is ready. In
     * both branches a database error is logged and contributes nothing.
     */
    fun getPinnedShortcuts(loader: IconLoader): List<ShortcutInfo2> {
        val list: List<ShortcutInfo2> = support.getItems(null, loader)

        return if (sesameStore.isEnabled) {
            val pinned = sesameStore.getRecentAppItems()
            val stored: List<ShortcutInfo2> = try {
                launcher.database.shortcutDao().getPinnedForUser(launcher.userStore.currentUser)
                        .map { StoredShortcut(launcher, it) }
            } catch (e: Exception) {
                e.logError()
                emptyList()
            }

            list + pinned + stored
        } else {
            val stored: List<ShortcutInfo2> = if (support.isReady()) {
                try {
                    launcher.database.shortcutDao().getPinned()
                            .map { StoredShortcut(launcher, it) }
                } catch (e: Exception) {
                    e.logError()
                    emptyList()
                }
            } else {
                emptyList()
            }
            list + stored
        }
    }

    override fun onPermissionResult(
        activity: Activity,
        requestCode: Int,
        permission: String,
        granted: Boolean
    ): Boolean {
        return false
    }

    override fun onActivityResult(
        source: Activity,
        requestCode: Int,
        resultCode: Int,
        data: Intent?
    ): Boolean {

        // Only REQUEST_CREATE_SHORTCUT is claimed, and it returns true whatever the result code. A
        // cancelled result or missing data does nothing further.
        if (requestCode == REQUEST_CREATE_SHORTCUT) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                // When a pin request is found in data, the method returns true without running the
                // legacy path. An accepted request that fails shows a toast; a wrong type or
                // invalid request is reported instead. If the flag is off or no request is
                // present, the result is treated as a legacy shortcut.
                if (FeatureFlags.pinRequests) {
                    val request = LauncherUtil.getPinItemRequest(data)
                    if (request != null) {
                        if (request.requestType == LauncherApps.PinItemRequest.REQUEST_TYPE_SHORTCUT && request.isValid) {
                            if (!request.accept()) {
                                ToastHelper.showPinFailure(launcher.activityContext)
                            }
                        } else {
                            IllegalArgumentException("Pin item request invalid. Type: ${request.requestType}, isValid: ${request.isValid}")
                                    .reportError(launcher.activityContext)
                        }
                        return true
                    }
                }

                createAndPinLegacyShortcut(data)
            }
            return true
        }
        return false
    }

    override fun reconcileShortcuts(
        onAdded: List<ShortcutInfo2>,
        onRemoved: List<ShortcutInfo2>,
        ignore: List<ShortcutInfo2>
    ) {
    }

    override fun reconcileShortcutsOf(
        cohortId: Int,
        before: List<ShortcutInfo2>,
        after: List<ShortcutInfo2>,
        added: Collection<ShortcutInfo2>,
        removed: Collection<ShortcutInfo2>
    ) {
        // Added items are handled before removed ones, and each passes through the same
        // pinned-stored filter. The before and after lists are not read.
        added.forEach { onItemAdded(cohortId, it) }
        removed.forEach { onItemRemoved(cohortId, it) }
    }

    override fun onItemAdded(cohortId: Int, item: ShortcutInfo2) {
        if (item !is StoredShortcut || !item.isPinned()) return

        // An item is added to a store only when that store's isValidForRemoval rejects it, which
        // is the opposite of the test that onItemRemoved uses.
        if (cohortId == 9 &&
                !launcher.shortcutStore().flagsStore.isValidForRemoval(item)) {

            launcher.shortcutStore().flagsStore.addShortcut(item)
        }

        if (cohortId == 4) {
            if (!launcher.shortcutStore().repository.isValidForRemoval(item)) {
                launcher.shortcutStore().repository.addShortcut(item)
            }
        }
    }

    override fun onUserChanged(userId: Long) {
        // Once loadScheduled is true this does nothing. It only has an effect when an earlier call
        // returned because support was not ready.
        loadIfNeeded()
    }

    override fun onReload() {
    }

    /**
     * Both paths start the activity for result with REQUEST_CREATE_SHORTCUT, so the result comes
     * back through onActivityResult.
     */
    fun startCreateShortcut(activity: Activity, caInfo: ShortcutCreatorItem) {
        // Creators of another profile have to go through a pin request
        if (FeatureFlags.pinRequests &&
                caInfo.user.user != launcher.userStore.processUser &&
                caInfo is ShortcutCreatorItem.PinnedShortcutSource) {

            // A creator of another user that is a PinnedShortcutSource is started through the
            // IntentSender that support returns for its configActivity. A send failure shows a
            // start-failure toast.
            val intent = support.getShortcutIcon(caInfo.configActivity)
            try {
                @Suppress("DEPRECATION")
                activity.startIntentSenderForResult(
                        intent, REQUEST_CREATE_SHORTCUT, null, 0, 0, 0)
            } catch (e: IntentSender.SendIntentException) {
                ToastHelper.showStartFailure(activity)
            }
            return
        }

        // Every other creator gets an explicit ACTION_CREATE_SHORTCUT intent for its component. A
        // missing activity shows a toast, and a SecurityException is reported.
        val intent = Intent(Intent.ACTION_CREATE_SHORTCUT).setComponent(caInfo.component.componentName)
        try {
            activity.startActivityForResult(intent, REQUEST_CREATE_SHORTCUT)
        } catch (e: ActivityNotFoundException) {
            ToastHelper.showStartFailure(activity)
        } catch (e: SecurityException) {
            e.reportError(activity)
        }
    }

    fun handleLaunch(
        packageName: String, shortcutId: String, sourceBounds: Rect,
        options: Bundle, user: UserHandle
    ): Boolean {
        return support.handleLaunch(packageName, shortcutId, sourceBounds, options, user)
    }

    /**
     * Queues the same change as updateItem, but with pinned set to false.
     */
    fun refreshItem(shortcut: StoredShortcut) {
        queueItemUpdate(shortcut, false)
    }

    override fun onItemClicked(callback: Callback<ShortcutChange>) {
        UpdateShortcutTask(launcher, support, callback.get().packages, false)
    }

    fun pinItem(item: ShortcutInfo2) {
        // A SesameShortcutItem is pinned with its first action, and first() throws
        // NoSuchElementException when there are no actions. A creator needs an activity; if the
        // reference yields none, nothing starts. Any other ShortcutInfo2 subtype throws
        // SwitchCaseException.
        when (item) {
            is SesameShortcutItem -> {
                pinSesameShortcut(item.shortcut, item.shortcut.actions.first())
            }
            is SesameActionItem -> {
                pinSesameShortcut(item.shortcut, item.action)
            }
            is ShortcutCreatorItem -> {
                launcher.ui.withActivity { reference ->
                    reference.get()?.let { startCreateShortcut(it, item) }
                }
            }
            is StoredShortcut -> updateItem(item)
            else -> throw SwitchCaseException(item.toString())
        }
    }

    fun showShortcutErrorMessage(shortcut: StoredShortcut) {
        val context = launcher.activityContext
        // The detailed path runs only for a system-type shortcut whose flags lack bit 0x20 while
        // multiUser is on. Worked case: flags 0x21 has that bit set, so the generic
        // error_shortcut_not_available toast shows.
        if (shortcut.getType() == ShortcutEntityFactory.TYPE_SYSTEM && (shortcut.getFlags() and 0x20) != 0x20 && FeatureFlags.multiUser) {
            if (!LauncherUtil.isDefaultLauncher(context)) {
                Toast.makeText(context,
                        context.getString(R.string.error_shortcut_not_default), Toast.LENGTH_LONG).show()
                return
            }
            val key = shortcut.user
            val shortcutId = shortcut.shortcutId
            launcher.launch {
                // The lookup runs on Dispatchers.Default, and the toast is shown after it returns.
                // A missing shortcut, or a null or empty disabledMessage, falls back to
                // error_app_not_available.
                val message = withContext(Dispatchers.Default) {
                    support.findShortcut(key.packageName, key.user, shortcutId)?.disabledMessage
                }
                val text = message.takeUnless { it.isNullOrEmpty() }
                        ?: context.getString(R.string.error_app_not_available)
                Toast.makeText(context, text, Toast.LENGTH_SHORT).show()
            }
            return
        }
        ToastHelper.show(context, R.string.error_shortcut_not_available)
    }

    /**
     * A WidgetSpec gets its stored rows, plus sesameStore suggestions when sesame, shortcuts and
     * the app's user are all enabled. With shortcuts disabled, that list is returned alone.
     * Otherwise the result is the child's first item, then the parent's intents, then the list. A
     * StoredShortcut gets only the child and parent entries, or nothing when disabled. A
     * SesameShortcutItem maps to one SesameActionItem per action, and any other type gets an empty
     * list.
     */
    fun getChildItems(item: ShortcutInfo2): List<ShortcutInfo2> {
        val shortcutStore = launcher.shortcutStore()
        val shortcutsEnabled = launcher.prefsStore.settings.isEnabled()

        return when (item) {
            is WidgetSpec -> {
                val app = item.pkg
                val listId = launcher.userStore.getUserSerial(app.user)
                val database = launcher.database
                val list: List<ShortcutInfo2> = if (sesameStore.isEnabled &&
                        shortcutsEnabled &&
                        launcher.userStore.isUserEnabled(app.user)) {

                    val stored: List<ShortcutInfo2> = try {
                        database.shortcutDao().getList(app.packageName, app.activityName, listId)
                                .map { StoredShortcut(launcher, it) }
                    } catch (e: Exception) {
                        e.logError()
                        emptyList()
                    }

                    val suggested =
                            sesameStore.getSesameItems(app.component)

                    if (stored.isNotEmpty()) stored + suggested else suggested
                } else {
                    try {
                        database.shortcutDao().getListByComponent(app.packageName, app.activityName, listId)
                                .map { StoredShortcut(launcher, it) }
                    } catch (e: Exception) {
                        e.logError()
                        emptyList()
                    }
                }

                if (!shortcutsEnabled) return list

                val child = shortcutStore.getChild(item.id, true)
                val parent = shortcutStore.getParent(item, true)

                ArrayList<ShortcutInfo2>().apply {
                    child?.first?.let { add(it) }
                    parent?.intents?.let { addAll(it) }
                    addAll(list)
                }
            }
            is StoredShortcut -> {
                if (!shortcutsEnabled) return listOf()

                val child = shortcutStore.getChild(item.id, true)
                val parent = shortcutStore.getParent(item, true)

                ArrayList<ShortcutInfo2>().apply {
                    child?.first?.let { add(it) }
                    parent?.intents?.let { addAll(it) }
                }
            }
            is SesameShortcutItem -> {
                item.getActions().map { SesameActionItem(launcher, item.shortcut, it) }
            }
            else -> listOf()
        }
    }

    /** Create a new legacy shortcut **/
    fun createAndPinLegacyShortcut(data: Intent) {
        // The batch is committed after the IO block returns, even when it is empty, for example
        // when the extra intent is a launcher intent.
        launcher.launch {
            val batch = withContext(Dispatchers.IO) {
                val batch = ShortcutBatch(launcher)

                val intent = data.getParcelableExtra<Intent>(Intent.EXTRA_SHORTCUT_INTENT)
                if (LauncherUtil.isLauncherIntent(intent)) return@withContext batch

                val dao = launcher.database.shortcutDao()
                val factory = ShortcutEntityFactory(launcher)
                try {
                    val entity = factory.getEntityFromIntent(data)
                    factory.setPinned(entity, true)
                    factory.loadIcon(entity, true)
                    dao.insert(entity)
                    // The new row's id is read back through its shortcutKey. If it is missing, the
                    // IllegalStateException lands in the catch, which shows the exception on the
                    // main thread and leaves the batch without the item.
                    val id = dao.getId(entity.shortcutKey) ?: throw IllegalStateException("id is null")
                    entity.id = id
                    batch.add(StoredShortcut(launcher, entity))
                } catch (e: Exception) {
                    withContext(Dispatchers.Main) { ToastHelper.showException(e) }
                }
                batch
            }
            batch.commit()
        }
    }

    fun pinSesameShortcut(
        shortcut: SesameShortcut,
        action: ShortcutAction,
        to: AppEntry? = null
    ) {
        // A known item that is already pinned is reported, and nothing changes. A known unpinned
        // item is pinned through its database row, found by package, id and serial number; if no
        // row is found, nothing is done. An unknown shortcut is stored anew by pinSesame.
        val existing = sesameStore.findItem(support, shortcut)

        if (existing != null) {
            if (existing.isPinned()) {
                RuntimeException("Shortcut is already pinned").reportError(launcher.activityContext)
                return
            }

            launcher.launch {
                val item = withContext(Dispatchers.IO) {
                    launcher.database.shortcutDao()
                            .getShortcutByComponent(existing.packageName, existing.getId(), existing.getSerialNumber())
                            ?.let { StoredShortcut(launcher, it) }
                }
                if (item != null) {
                    updateItem(item)
                }
            }
        } else {
            launcher.launch {
                pinSesame(shortcut, action, to)
            }
        }
    }

    /** Stores a new Sesame shortcut as a pinned row and publishes it (PinSesameShortcutCoroutine). */
    private suspend fun pinSesame(shortcut: SesameShortcut, action: ShortcutAction, to: PinTarget) {
        val body = PinSesameShortcutCoroutine(this, shortcut, to, action, null)
        // coroutineScope does not return until every coroutine the body starts in that scope has
        // finished.
        coroutineScope {
            suspendCoroutineUninterceptedOrReturn<Any?> { body(this, it) }
        }
    }

    companion object {
        /**
         * Both launch paths in startCreateShortcut use this code, and onActivityResult matches on
         * it.
         */
        private const val REQUEST_CREATE_SHORTCUT = 5402
    }
}
