/*
 * Wraps a stored shortcut row as a launcher item and starts whatever that row points at. The
 * constructor passes the row's user, component key and id to LauncherItem. The init block then
 * copies the type, flags, labels and parsed intents through updateFromInfo, which can be called
 * again later with a newer row for the same package. onClick picks a launch path from the type: a
 * folder dialog, shortcutManager, ActivityStarter, or a single intent handed to shortcutManager.
 * Non-removable items are pinned instead of launched. The icon is read from the database row's
 * bytes each time loadIcon runs.
 */
package dralalio.launcher.shortcut

import android.Manifest
import android.content.ActivityNotFoundException
import android.content.Intent
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.View
import dralalio.launcher.R
import dralalio.launcher.core.AppCore
import dralalio.launcher.core.LauncherContext
import app.widget.BitmapIconDrawable
import dralalio.launcher.scrollbar.SectionLabel
import dralalio.launcher.util.AnimationRunner
import dralalio.launcher.util.FeatureFlags
import dralalio.launcher.util.SwitchCaseException
import common.ActivityStarter
import app.widget.BaseItem
import common.ErrorReporter
import app.widget.IconInfo
import common.LauncherItem
import app.widget.UserHandle2
import common.getBounds
import java.net.URISyntaxException
import kotlinx.coroutines.launch

class ShortcutInfo2(
    core: AppCore,
    entity: ShortcutEntity,
) : LauncherItem(
    core,
    UserHandle2(core, entity.getUser(), entity.getComponentKey()),
    IconInfo(entity.getId(),2)
) {

    /**
     * Set once at construction; updateFromInfo compares every later row against it before copying
     * anything.
     */
    private val packageName = entity.getPackageName()
    /**
     * Bit mask copied from the row: bit 2 is read by isPinned, bit 8 makes the item non-removable
     * and bit 0x40 enables dragging.
     */
    private var flags = 0
    /**
     * Selects the onClick branch (3 folder, 0, 1, 2); any other value makes a click throw
     * SwitchCaseException.
     */
    private var type = 0

    private var removable: Boolean = true

    /**
     * Empty until updateFromInfo fills it; lines that fail to parse are dropped, so it can hold
     * fewer entries than the stored string has lines.
     */
    private var intents: Array<Intent> = arrayOf()

    init {
        updateFromInfo(entity)
    }

    /**
     * Returns true only when it has started a CALL_PHONE request, which tells onClick that the
     * SecurityException has been dealt with. That needs SHORTCUT_LAUNCH off, CALL_CHECK on, an
     * implicit ACTION_CALL intent, the permission missing and shouldShowRationale true.
     */
    private fun requestPermissionIfRequired(core: AppCore, intent: Intent): Boolean {
        if (FeatureFlags.SHORTCUT_LAUNCH
            || !FeatureFlags.CALL_CHECK
            || intent.component != null
            || intent.action != Intent.ACTION_CALL)
            return false
        val manager = core.fileManager
        if (manager.hasPermission(Manifest.permission.CALL_PHONE))
            return false
        if (!manager.shouldShowRationale())
            return false
        // The request runs in a coroutine on core, so this returns true before the user answers.
        core.launch {
            manager.requestPermission(Manifest.permission.CALL_PHONE)
        }
        return true
    }

    /**
     * Looks the row up by itemId on every call; a thrown exception, a missing row or missing icon
     * bytes all give null.
     */
    override fun loadIcon(): Drawable? {
        val entity = try {
            appCore.database.getShortcutDao().getEntity(itemId)
        } catch (e: Exception) {
            null
        }
        return entity?.getIconBytes()?.let { BitmapIconDrawable.create(it) }
    }

    override fun isVisible() = isDisplayed()

    fun updateFromInfo(entity: ShortcutEntity) {
        // Throws IllegalArgumentException for a row of another package, before any field is
        // changed.
        require(packageName == entity.getPackageName()) { "Shortcut id doesn't match" }
        type = entity.getType()
        flags = entity.getFlags()

        setExpandedAt(
            entity.getId(),
            entity.getTitle(),
            entity.getSubtitle(),
            null,
            0,
            SectionLabel(entity.getSubtitle()),
            entity.getSortKey(),
            0
        )

        // Example: flags 0x0A has bit 8 set, so removable is false; with flags 0x02 it stays true.
        removable = !((entity.getFlags() and 8) == 8)

        // One intent URI per line; only the first one starts a new task
        if (entity.getIntentsString().isNotEmpty()) {
            // The index counts lines, not parsed intents: for "a\nbad\nb" only "a" gets
            // FLAG_ACTIVITY_NEW_TASK. If the first line fails to parse, no intent gets the flag.
            intents = entity.getIntentsString().split("\n").mapIndexedNotNull { index, s ->
                try {
                    Intent.parseUri(s, 0).apply {
                        if (index == 0) {
                            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        }
                    }
                } catch (e: URISyntaxException) {
                    null
                }
            }.toTypedArray()
        } else {
            intents = arrayOf()
        }
    }

    fun isFolder(): Boolean {
        return type == 3
    }

    override fun isPinnable(): Boolean {
        return true
    }

    override fun isMovable(): Boolean {
        return true
    }

    override fun isDeletable(): Boolean {
        return true
    }

    fun getPackageName() = packageName
    fun getFlags() = flags

    override fun isDraggable(): Boolean {
        // Example: flags 0x42 gives true here and true from isPinned.
        return (flags and 0x40) == 0x40
    }


    override fun onRemove(launcherContext: LauncherContext) {
        val titleRes = if (isFolder()) {
            R.string.dialog_remove_folder
        } else {
            R.string.dialog_remove_shortcut
        }
        // Confirming calls refreshItem on shortcutManager with this item; the two callback
        // arguments are ignored.
        showConfirmDialog(titleRes) { _, _ ->
            launcherContext.shortcutManager.refreshItem(this)
        }
    }

    override fun onClick(
        launcherContext: LauncherContext,
        view: View,
        item: BaseItem,
        bundle: Bundle?
    ) {
        // Runs before the type is checked, so a non-removable folder is pinned too.
        if (!removable) {
            launcherContext.shortcutManager.pinItem(this)
            return
        }

        when (type) {
            3 -> {
                if (view != null) {
                    launcherContext.dialogManager.showFolder(this, view)
                } else {
                    ErrorReporter.showError(context)
                }
            }
            0 -> {
                // With SHORTCUT_LAUNCH off, a click on a type 0 item does nothing at all.
                if (FeatureFlags.SHORTCUT_LAUNCH) {
                    val result = launcherContext.shortcutManager.handleLaunch(
                        user.packageName,
                        shortcutId,
                        view.getBounds(),
                        AnimationRunner.Interpolators.getOptions(view),
                        user.user
                    )
                    if (result) {
                        tryShow(launcherContext, item)
                    } else {
                        launcherContext.shortcutManager.showShortcutErrorMessage(this)
                    }
                }
            }
            1 -> {
                try {
                    // Exactly one intent goes through startActivity; any other count passes the
                    // whole array to startActivities.
                    if (this.intents.size == 1) {
                        ActivityStarter.startActivity(
                            context,
                            this.intents.first(),
                            bundle
                        )
                    } else {
                        ActivityStarter.startActivities(
                            context,
                            this.intents,
                            bundle
                        )
                    }
                    // Reached only when starting the activity threw nothing.
                    tryShow(launcherContext, item)
                } catch (e: ActivityNotFoundException) {
                    e.printStackTrace()
                    ErrorReporter.showActivityError(context)
                } catch (e: SecurityException) {
                    // The empty branch stays silent on purpose: a started permission request
                    // replaces the error message. Only single-intent shortcuts can get there.
                    if (this.intents.size == 1 && requestPermissionIfRequired(appCore, this.intents.first())) {
                    } else {
                        e.printStackTrace()
                        ErrorReporter.showActivityError(context)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    ErrorReporter.showActivityError(context)
                }
            }
            2 -> {
                // Only the first intent is launched; any further ones are ignored.
                if (this.intents.isEmpty()) {
                    ErrorReporter.reportException(context, RuntimeException("no intent found"))
                    return
                }
                launcherContext.shortcutManager.launchIntent(this.intents.first())
                tryShow(launcherContext, item)
            }
            else -> throw SwitchCaseException(type)
        }
    }

    override fun toString(): String {
        return "Hg/l3gm+ZuAGdVIL(" + super.toString() + " Pg/l3gm+ZuAGfw='$packageName')"
    }

    fun getType() = type

    /** Whether the launch action does something: it pins a non-removable item, else opens its target. */
    fun canLaunch(): Boolean = !removable || type == 0 || type == 3 || intents.isNotEmpty()

    /** The intents the shortcut starts (a folder: its entries). */
    fun getIntents(): Array<Intent> = intents

    /** The system id of the shortcut (its row's shortcut_id). */
    val shortcutId: String = entity.getShortcutId()

    /** Key of the shortcut in the system's list: its id there. */
    val shortcutKey: String get() = shortcutId

    /** The row id. */
    val id: Int get() = itemId

    /** The item as the pin-change bodies read it. */
    val info: ShortcutInfo2 get() = this

    /**
     * Comes from the UserHandle2 built in the constructor from the row's component key.
     */
    fun getComponentName() = user.component()

    /**
     * Same bit-2 test as ShortcutSnapshot2.isPinned, applied to the flags last copied by
     * updateFromInfo.
     */
    fun isPinned(): Boolean = (flags and 2) == 2
}
