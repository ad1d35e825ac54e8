/*
 * Adapts a LauncherApps shortcut to the ShortcutSnapshot interface, so system shortcuts are read
 * the same way as rows of the Shortcut table. Every getter goes through the non-null accessor
 * below, so a snapshot built with a null info fails on its first read, not when it is made. The
 * suspended and archived checks ask the PackageManager on each call and depend on the SDK level.
 */
package dralalio.launcher.shortcut

import android.content.ComponentName
import android.content.Intent
import android.content.pm.LauncherApps
import android.content.pm.PackageManager
import android.content.pm.ShortcutInfo
import android.graphics.drawable.Drawable
import android.os.Build
import app.widget.ShortcutRepository
import dralalio.launcher.core.LauncherContext

/**
 * A system shortcut (LauncherApps) as a snapshot: labels, icon and state read from [info]. Its
 * flags are those a row of it gets: 2 when pinned, else 8 (not removable).
 */
class SystemShortcutSnapshot(
    private val core: LauncherContext,
    private val repository: ShortcutRepository,
    private val info: ShortcutInfo?
) : ShortcutSnapshot {

    /**
     * A getter, so the check runs on every read; a null info throws IllegalArgumentException with
     * the message "no shortcut".
     */
    private val shortcut: ShortcutInfo get() = requireNotNull(info) { "no shortcut" }

    /**
     * Prefers the short label, then the long one, and gives an empty string when both are null.
     */
    fun loadLabel(): CharSequence = shortcut.shortLabel ?: shortcut.longLabel ?: ""

    fun loadIcon(density: Int): Drawable? = getIcon(density)

    override fun title(): CharSequence = loadLabel()

    override fun timeStamp(): Long = shortcut.lastChangedTimestamp

    override fun intents(): Array<Intent> = shortcut.intents ?: emptyArray()

    override fun getId(): String = shortcut.id

    /**
     * Asks LauncherApps on every call and caches nothing, so each read may decode the icon again;
     * the result may be null.
     */
    override fun getIcon(density: Int): Drawable? =
        core.context.getSystemService(LauncherApps::class.java).getShortcutIconDrawable(shortcut, density)

    override fun isPinned(): Boolean = shortcut.isPinned

    /**
     * Below Android Q the && short-circuits to false, and a package the PackageManager cannot find
     * also counts as not suspended.
     */
    override fun isSuspended(): Boolean =
        Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && try {
            core.context.packageManager.isPackageSuspended(packageName)
        } catch (e: PackageManager.NameNotFoundException) {
            false
        }

    override fun getShortLabel(): String = (shortcut.shortLabel ?: "").toString()

    /** No longer offered by its app: neither dynamic, nor declared in the manifest, nor pinned. */
    override fun isDeleted(): Boolean = !shortcut.isDynamic && !shortcut.isDeclaredInManifest && !shortcut.isPinned

    /**
     * Falls back to the short label, which is itself empty when that is null.
     */
    override fun getSummary(): CharSequence = shortcut.longLabel ?: getShortLabel()

    /**
     * Checked only from API 35; MATCH_ARCHIVED_PACKAGES lets an archived app still be found, and
     * an unknown package counts as not archived.
     */
    override fun isArchived(): Boolean =
        Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM && try {
            core.context.packageManager.getApplicationInfo(
                packageName, PackageManager.ApplicationInfoFlags.of(PackageManager.MATCH_ARCHIVED_PACKAGES)).isArchived
        } catch (e: PackageManager.NameNotFoundException) {
            false
        }

    override fun isEnabled(): Boolean = shortcut.isEnabled

    override fun getRank(): Int = shortcut.rank

    override fun getCategories(): Set<String> = shortcut.categories ?: emptySet()

    /**
     * A shortcut with no target activity gets a component with an empty class name.
     */
    override fun getComponent(): ComponentName = shortcut.activity ?: ComponentName(packageName, "")

    override fun getDescription(): CharSequence = shortcut.longLabel ?: ""

    override fun getSerialNumber(): Long = core.userStore.getUserSerial(shortcut.userHandle)

    override val shortcutId: String get() = shortcut.id

    override val packageName: String get() = shortcut.`package`

    /**
     * This feeds the removable check of the interface: pinned gives 2, and 2 and 8 is 0, so the
     * shortcut is removable; unpinned gives 8, and 8 and 8 is 8, so it is not.
     */
    override val flags: Int get() = if (shortcut.isPinned) 2 else 8
}
