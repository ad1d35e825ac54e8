/*
 * Decides how the launcher locks the screen and then locks it, either by sending a power key event
 * through a root shell or by asking a running accessibility service. Two preference flags are
 * cached in fields, read at construction and kept current by the change listener registered in
 * init. tryLock picks a route from those fields, the purchase state and the companion's flag. When
 * a route cannot work, a dialog explains why and offers settings or help.
 */
package dralalio.launcher.lock_screen

import android.content.ActivityNotFoundException
import android.content.ComponentName
import android.content.Intent
import android.content.SharedPreferences
import android.provider.Settings
import android.view.View
import app.widget.ErrorLog
import app.widget.ViewAnimations
import app.widget.addNewTask
import app.widget.putFragmentArgsKey
import dralalio.launcher.R
import dralalio.launcher.core.AppCore
import dralalio.launcher.notification.NotificationDialogFactory.DontKillMyAppLinks
import dralalio.launcher.purchase.PurchaseManager
import dralalio.launcher.util.AnimationRunner
import dralalio.launcher.util.FeatureFlags
import dralalio.launcher.util.LauncherUtil
import dralalio.launcher.util.LinkHelper
import com.topjohnwu.superuser.Shell
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

class LockScreenManager(
    private val appCore: AppCore,
    private val purchases: PurchaseManager,
) : SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Property initializers run before the init block, so both fields hold stored values before
     * the listener is registered.
     */
    private var lockScreenActionEnabled = readLockScreenActionEnabled()
    private var useLockScreenWorkaround = readUseWorkaroundPref()

    private fun readUseWorkaroundPref(): Boolean {
        return appCore.preferences.getBoolean("dralalio.launcher.key.USE_LOCK_SCREEN_WORKAROUND", false)
    }

    private fun readLockScreenActionEnabled(): Boolean {
        return appCore.preferences.getBoolean("dralalio.launcher.key.LOCK_SCREEN_ACTION_ENABLED", false)
    }

    private fun isAccessibilityServiceEnabled(): Boolean {
        return LauncherUtil.isServiceEnabled(appCore.context, LockScreenService::class.java, "enabled_accessibility_services")
    }

    private fun launchAccessibilitySettings(view: View?) {
        val context = appCore.context
        val componentName = ComponentName(context, LockScreenService::class.java)
        val uri = componentName.flattenToString()

        val intent = Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS)
        intent.putFragmentArgsKey(uri)
        intent.addNewTask()
        // Stays null when no view is given, and the options below then fall back to the context.
        intent.sourceBounds = view?.let { ViewAnimations.getSourceBounds(view) }

        val options = AnimationRunner.Interpolators.decelerate(view) ?: AnimationRunner.Interpolators.decelerate(context)

        // ActivityNotFoundException must be caught before the general Exception clause, or it
        // would be reported as a generic error.
        try {
            context.startActivity(intent, options)
        } catch (_: ActivityNotFoundException) {
            ErrorLog.reportNoActivity(context)
        } catch (ex: Exception) {
            ErrorLog.report(context, ex)
        }
    }

    /**
     * The message puts the restart hint in parentheses on its own line, and the button opens the
     * manufacturer page from DontKillMyAppLinks.
     */
    private fun showBrokenAccessibilityDialog() {
        val context = appCore.context
        appCore.dialogManager.showDialog {
            setTitleResource(R.string.accessibility_service_broken_title)
            val manufacturerUrl = DontKillMyAppLinks.manufacturerUrl
            val docsName = context.getString(R.string.app_name_untranslated)
            val messageLink = context.getString(R.string.dialog_notifications_broken_text_link, "dontkillmyapp.com", docsName)
            val messageRestart = context.getString(R.string.dialog_notifications_broken_text_restart)
            val message = "$messageLink\n($messageRestart)"

            setMessage(message)
            setPositiveButton(R.string.dialog_notifications_broken_button_link) { _, _ ->
                LinkHelper.openCustomTab(context, manufacturerUrl)
            }
            show()
        }
    }

    private fun showAccessibilityDialog() {
        appCore.dialogManager.showDialog {
            setTitleResource(R.string.accessibility_service_disabled)
            setCheckIconResource(R.mipmap.ic_launcher, tapToLaunch = false)
            setMessageResource(R.string.accessibility_service_summary)
            // The workaround is switched off first so the accessibility route takes over. Settings
            // opens only if the service is not yet enabled.
            setPositiveButton(R.string.button_change_settings) { _, view ->
                if (useLockScreenWorkaround) toggleUseLockScreenWorkaround()
                if (!isAccessibilityServiceEnabled()) launchAccessibilitySettings(view)
            }
            show()
        }
    }

    private fun showRootDeniedDialog() {
        appCore.dialogManager.showDialog {
            setTitleResource(R.string.root_access_denied)
            setMessageResource(R.string.root_access_denied_lock_screen_text)
            setPositiveButton(R.string.button_help) { dialog, _ ->
                LinkHelper.openCustomTab(dialog.context, "https://help.app.example/article/73-lock-screen-on-older-android-versions")
            }

            show()
        }
    }


    /**
     * True when the global lock action flag is set, or when the cached workaround flag is on.
     */
    fun canUseLockScreen() = globalLockAction || useLockScreenWorkaround

    /**
     * Checks run in priority order: the global lock action, then the enabled lock action, then
     * installed root apps. Only the cached field is assigned, never the stored preference, so the next change to
     * that key replaces the value.
     */
    suspend fun determineUseWorkaroundAutomatically() {
        if (globalLockAction) {
            // Turn off workaround if already active and the global lock action is there
            if (useLockScreenWorkaround) useLockScreenWorkaround = false
            return
        }

        if (lockScreenActionEnabled) {
            if (!useLockScreenWorkaround) useLockScreenWorkaround = true
            return
        }

        // Check if common root apps are installed and the lock screen action isn't enabled
        val rootApps = listOf(
            "com.topjohnwu.magisk",
            "eu.chainfire.supersu",
            "com.keramidas.TitaniumBackup",
            "me.twrp.twrpapp",
            "dev.ukanth.ufirewall",
            "com.oasisfeng.greenify",
            "org.adaway",
        )

        // The database lookup runs on the IO dispatcher so the calling coroutine's thread is not
        // blocked.
        val hasAtLeastOneRootApp = withContext(Dispatchers.IO) {
            appCore.database.dbAccess.hasAnyPackage(rootApps)
        }

        // Example: no global action, the lock action disabled and one listed package installed
        // gives true, so the workaround turns on.
        if (hasAtLeastOneRootApp != useLockScreenWorkaround) {
            useLockScreenWorkaround = hasAtLeastOneRootApp
        }
    }

    /**
     * Writes the opposite of the cached field. The field itself changes only when
     * onSharedPreferenceChanged reads the new stored value.
     */
    fun toggleUseLockScreenWorkaround() {
        appCore.preferences.edit().run {
            putBoolean("dralalio.launcher.key.USE_LOCK_SCREEN_WORKAROUND", !useLockScreenWorkaround)
            apply()
        }
    }

    /**
     * Returns true when a lock route was taken, even if a dialog was shown instead. Returns false
     * when locking is disabled, not purchased, or no route applies.
     */
    fun tryLock(): Boolean {
        // Lock screen action must be enabled and the feature unlocked
        if (!lockScreenActionEnabled || !purchases.isPurchased()) return false

        if (useLockScreenWorkaround) {
            // The shell call finishes asynchronously, so true is returned before the outcome is
            // known.
            appCore.launch {
                // Bridges the shell callback into the coroutine, which resumes with the command's
                // success flag.
                val rootCommandSucceeded = suspendCoroutine<Boolean> { cont ->
                    // input keyevent 26 = KEYCODE_POWER
                    Shell.su("input keyevent 26").submit { result ->
                        cont.resume(result.isSuccess)
                    }
                }

                if (rootCommandSucceeded != true) {
                    // With the global lock action the shell failure points to the accessibility
                    // route; without it the dialog explains the root denial.
                    if (hasGlobalLockAction()) showAccessibilityDialog() else showRootDeniedDialog()
                }
            }
            return true
        } else if (globalLockAction && FeatureFlags.globalLockAction) {
            // A null instance means the service is not running. If it is enabled in settings
            // anyway, the broken-service dialog is shown instead of the enable prompt.
            val accessibilityService = LockScreenService.getInstance()
            if (accessibilityService == null) {
                if (isAccessibilityServiceEnabled()) {
                    showBrokenAccessibilityDialog()
                } else {
                    showAccessibilityDialog()
                }
                return true
            }

            // A service that exists but is disconnected is reported rather than asked to lock.
            if (!accessibilityService.isConnected()) {
                ErrorLog.reportBrokenService(appCore.context)
            } else {
                accessibilityService.lockScreen()
            }
            return true
        }

        return false
    }


    override fun onSharedPreferenceChanged(preferences: SharedPreferences, key: String?) {
        // Keys other than these two, including a null key, are ignored.
        when (key) {
            "dralalio.launcher.key.USE_LOCK_SCREEN_WORKAROUND" -> this.useLockScreenWorkaround = readUseWorkaroundPref()
            "dralalio.launcher.key.LOCK_SCREEN_ACTION_ENABLED" -> this.lockScreenActionEnabled = readLockScreenActionEnabled()
        }
    }


    init {
        // SharedPreferences holds listeners weakly, so updates stop if this object is no longer
        // referenced elsewhere.
        appCore.preferences.registerOnSharedPreferenceChangeListener(this)
    }


    companion object {
        /**
         * Read once when the companion is initialized, so later reads of the flag do not change
         * this value.
         */
        private val globalLockAction = FeatureFlags.globalLockAction

        /**
         * The shell is configured only when the global lock action is missing.
         */
        init {
            if (!globalLockAction) {
                Shell.Config.setFlags(Shell.FLAG_REDIRECT_STDERR)
                Shell.Config.verboseLogging(false)
            }
        }

        fun hasGlobalLockAction() = globalLockAction
    }

}
