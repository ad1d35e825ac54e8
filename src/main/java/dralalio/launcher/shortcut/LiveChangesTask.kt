package dralalio.launcher.shortcut

import android.content.pm.LauncherApps
import android.content.pm.ShortcutInfo
import android.os.Handler
import android.os.Looper
import android.os.UserHandle
import app.widget.PackageUser
import app.widget.ShortcutChange
import app.widget.ShortcutRepository
import dralalio.launcher.core.LauncherApp
import dralalio.launcher.util.Callback
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Keeps the stored system shortcuts in step with the system once they were loaded: on creation it
 * reconciles every package that has stored shortcuts, then every package whose shortcuts change
 * or which is removed or changed, as LauncherEvents.shortcutsChanged (the manager runs UpdateShortcutTask).
 */
class LiveChangesTask(
    private val launcher: LauncherApp,
    private val manager: ShortcutManager,
    private val repository: ShortcutRepository
) : LauncherApps.Callback() {

    init {
        launcher.context.getSystemService(LauncherApps::class.java)
            .registerCallback(this, Handler(Looper.getMainLooper()))
        launcher.launch {
            val stored = withContext(Dispatchers.IO) {
                launcher.database.shortcutDao().getSnapshots()
                    .map { PackageUser(it.packageName, it.getSerialNumber()) }
                    .distinct()
            }
            if (stored.isNotEmpty()) launcher.ui.shortcutsChanged(Callback { ShortcutChange(stored) })
        }
    }

    /** The change goes out as a UI event; the manager reconciles the package (UpdateShortcutTask). */
    private fun update(packageName: String, user: UserHandle) {
        val changed = listOf(PackageUser(packageName, launcher.userStore.getUserSerial(user)))
        launcher.ui.shortcutsChanged(Callback { ShortcutChange(changed) })
    }

    /** A profile's packages came or went (e.g. a work profile switched on or off): its user changed. */
    private fun profileChanged(packageNames: Array<out String>, user: UserHandle) {
        packageNames.forEach { update(it, user) }
        launcher.ui.userChanged(launcher.userStore.getUserSerial(user))
    }

    override fun onShortcutsChanged(packageName: String, shortcuts: MutableList<ShortcutInfo>, user: UserHandle) =
        update(packageName, user)

    override fun onPackageRemoved(packageName: String, user: UserHandle) = update(packageName, user)

    override fun onPackageChanged(packageName: String, user: UserHandle) = update(packageName, user)

    override fun onPackageAdded(packageName: String, user: UserHandle) = update(packageName, user)

    override fun onPackagesAvailable(packageNames: Array<out String>, user: UserHandle, replacing: Boolean) =
        profileChanged(packageNames, user)

    override fun onPackagesUnavailable(packageNames: Array<out String>, user: UserHandle, replacing: Boolean) =
        profileChanged(packageNames, user)
}
