/*
 * Runs hidden text commands typed into the home activity, each of which triggers a maintenance or
 * debug action. runCommand lowercases the input and strips all whitespace, then sends any input
 * containing a dot to runParameterizedCommand and everything else to runSimpleCommand. Both return
 * whether a command matched, and a match shows a lightbulb toast. Many branches finish with
 * app.stateHolder.commit(). Commands that flip a stored flag read the current value, write its
 * inverse, and some of them restart the app after a delay.
 */
package dralalio.launcher.settings

import android.content.SharedPreferences
import android.os.Handler
import android.widget.Toast
import androidx.core.content.edit
import androidx.lifecycle.lifecycleScope
import app.widget.ErrorLog
import base.IconResetter
import base.LegacyUpgrader
import base.OnboardingFlow
import dralalio.launcher.R
import dralalio.launcher.core.LauncherContext
import dralalio.launcher.purchase.PurchaseSource
import dralalio.launcher.savesystem.SaveKeys
import dralalio.launcher.ui.HomeActivity
import dralalio.launcher.util.DialogUtil
import dralalio.launcher.util.IconUploadScheduler
import dralalio.launcher.util.LauncherUtil
import dralalio.launcher.util.ScreenshotTaker
import dralalio.launcher.widget.HomeWidget
import com.google.firebase.installations.FirebaseInstallations
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Uses the activity for toasts, strings, dialogs and lifecycle-bound coroutines, and uses the app
 * context for the state being changed.
 */
class SecretCommandHelper(
    private val activity: HomeActivity,
    private val app: LauncherContext
) {

    /**
     * Handles input shaped as name.arg or name.arg.arg. It returns false for an unknown name, a
     * wrong number of parts or a part that is not an integer. For example, "resize.2.300" gives
     * position 2 and height 300.
     */
    private fun runParameterizedCommand(command: String): Boolean {
        val parameters = command.split(".")

        // split always yields at least one element, so index 0 exists even for input without dots.
        return when (parameters[0]) {
            "resize" -> {
                if (parameters.size != 3) {
                    false
                } else {
                    // Both numbers are parsed before anything is assigned, and "?: return false"
                    // leaves the whole function. A bad height such as "resize.2.x" therefore
                    // leaves the density position untouched.
                    val position = parameters[1].toIntOrNull() ?: return false
                    val height = parameters[2].toIntOrNull() ?: return false
                    app.densityHelper.position = position

                    // refresh is called only after the new position is assigned.
                    app.densityHelper.refresh()

                    val widget = app.homeWidget
                    // Without a home widget, only the density position changes, and the state is
                    // still committed.
                    if (widget != null) {
                        widget.scaledHeight = height

                        // The cell-size update runs in a coroutine on the main dispatcher, so it
                        // is not ordered before the commit below.
                        app
                            .launch(Dispatchers.Main) {
                                widget.updateCellSize()
                            }
                    }

                    app.stateHolder.commit()
                    true
                }
            }

            "resizex" -> {
                // Accepts "resizex.W" or "resizex.W.l". For example, "resizex.4.l" sets width 4
                // with start alignment. A third part other than "l" is accepted but leaves
                // alignment off.
                if (parameters.size !in 2..3) {
                    false
                } else {
                    // An optional third part "l" aligns the island to the start
                    val islandStart = parameters.size == 3 && parameters[2] == "l"
                    val width = parameters[1].toIntOrNull() ?: return false
                    val widget = app.homeWidget
                    if (widget != null) {
                        widget.cellWidth = width
                        widget.islandStartAligned = islandStart

                        app
                            .launch(Dispatchers.Main) {
                                widget.updateCellSize()
                                // Both calls share one coroutine, so the flags are saved after the
                                // cell size has been updated.
                                widget.saveFlags()
                            }
                    }

                    app.stateHolder.commit()
                    true
                }
            }

            else -> false
        }
    }

    /**
     * Matches the whole normalized string exactly. Several aliases lead to the same action, and
     * "folder" returns false just like an unknown command, so it shows no toast.
     */
    private fun runSimpleCommand(command: String): Boolean {
        return when(command) {
            "order" -> {
                app.purchaseManager.showOrders(activity)
                true
            }

            "ordernumber" -> {
                app.purchaseManager.showOrders(activity)
                true
            }

            "receipt" -> {
                app.purchaseManager.showOrders(activity)
                true
            }

            "receipts" -> {
                app.purchaseManager.showOrders(activity)
                true
            }

            "orders" -> {
                app.purchaseManager.showOrders(activity)
                true
            }

            "purchase" -> {
                app.purchaseManager.showOrders(activity)
                true
            }

            "purchases" -> {
                app.purchaseManager.showOrders(activity)
                true
            }

            "restore" -> {
                app.purchaseManager.restore()
                true
            }

            "restorepurchases" -> {
                app.purchaseManager.restore()
                true
            }

            "screenshot" -> {
                ScreenshotTaker(activity)
                app.stateHolder.commit()
                true
            }

            "clearlocation" -> {
                app.locationStore.clear()
                true
            }

            "pro0" -> {
                // reset runs first, so the purchase added next, with a null first argument and an
                // UNKNOWN source, goes into cleared purchase state.
                app.purchaseManager.reset()
                app.purchaseManager.addPurchase(null, PurchaseSource.UNKNOWN)
                true
            }

            "mydeviceisrooted" -> {
                app.rootChecker.checkRoot()
                true
            }

            "ignoreallpurchases" -> {
                app.purchaseManager.setIgnored(false)
                true
            }

            "ignoreinvalidpurchases" -> {
                app.purchaseManager.setIgnored(true)
                true
            }

            "clearpurchases" -> {
                app.purchaseManager.clear()
                true
            }

            "2020" -> {
                // State is committed before LegacyUpgrader migrates it.
                app.stateHolder.commit()
                LegacyUpgrader(app).migrate()
                true
            }

            "onboarding" -> {
                OnboardingFlow(app, override = true)
                true
            }

            "dumpusage" -> {
                DialogUtil.showUsageDump(app)
                true
            }

            "demo" -> {
                app.dbObserver.toggleDemo()
                app.stateHolder.commit()
                true
            }

            "folder" -> false

            "rate" -> {
                app.rateDialog.show(force = true)
                true
            }

            "refreshpurchases" -> {
                app.purchaseManager.clear()
                true
            }

            "roundicons", "roundicon" -> {
                // edit(commit = true) writes synchronously, so the inverted round-icon flag is
                // stored before IconResetter rebuilds the app icons.
                val current = app.iconManager.getUseRoundIcons()
                app.preferences.edit(commit = true) {
                    putBoolean("dralalio.launcher.key.USE_ROUND_ICONS", !current)
                }
                IconResetter(app, IconResetter.Target.APP_ICONS)
                app.stateHolder.commit()
                true
            }

            "ba" -> {
                IconResetter(app, IconResetter.Target.APP_ALL_PROPERTIES)
                true
            }

            "reiniticons" -> {
                IconResetter(app, IconResetter.Target.ALL_ICONS)
                app.stateHolder.commit()
                true
            }

            "usagedump" -> {
                DialogUtil.showUsageDump(app)
                true
            }

            "notifications" -> {
                app.notificationHelper.refresh()
                app.stateHolder.commit()
                true
            }

            "reinitnotifications" -> {
                if (!app.notificationHelper.isInitialized) {
                    ErrorLog.report(app.context)
                }
                app.stateHolder.commit()
                true
            }

            "bundlecharacters" -> {
                // The flag defaults to true when it is absent. If it is true, only a toast is
                // shown and the method returns early without writing anything. If it is false, the
                // "enabled" toast is shown and, 2000 ms later, true is written and the app
                // restarts.
                val current =
                    app.preferences.getBoolean(
                        SaveKeys.characterBundlingKey(),
                        true
                    )
                val message = if (current) {
                    activity.getString(R.string.secret_command_removed)
                } else {
                    "Character bundling enabled"
                }

                Toast.makeText(activity, message, Toast.LENGTH_SHORT).show()
                if (current) {
                    return true
                }

                // The no-argument Handler posts to the current thread's looper, so the write and
                // the restart run there after the delay.
                Handler()
                    .postDelayed(
                        {
                            // A synchronous commit makes sure the value is written before
                            // restartApp runs.
                            app.preferences.edit(commit = true) {
                                putBoolean(
                                    SaveKeys.characterBundlingKey(),
                                    !current
                                )
                            }
                            LauncherUtil.restartApp(activity)
                        },
                        2000
                    )

                true
            }

            "dumpne" -> {
                app.notificationHelper.dumpDebug()
                app.stateHolder.commit()
                true
            }

            "notification" -> {
                app.notificationHelper.refresh()
                app.stateHolder.commit()
                true
            }

            "suppresssetlauncherprompt" -> {
                app.launcherPrompt.suppressed = !app.launcherPrompt.suppressed
                app.launcherPrompt.save()
                app.stateHolder.commit()
                true
            }

            "ibims1toolbar" -> {
                app.stateHolder.refresh()
                app.stateHolder.eventBus.refreshToolbar()
                true
            }

            "localeen" -> {
                // Toggles the forced locale. With nothing stored, it stores the language tag of
                // Locale.US. With a value stored, it writes null, which SharedPreferences treats
                // as removing the key.
                val forcedLocale =
                    if (app.preferences.getString("dralalio.launcher.key.FORCED_LOCALE", null) == null) {
                        Locale.US
                    } else {
                        null
                    }

                // commit = false applies the write asynchronously, and the one-second delay before
                // the restart below leaves time for it.
                app.preferences
                    .edit(commit = false) {
                        putString("dralalio.launcher.key.FORCED_LOCALE", forcedLocale?.toLanguageTag())
                    }

                app.stateHolder.commit()

                app
                    .launch {
                        delay(1000)
                        LauncherUtil.restartApp(app.context)
                    }

                true
            }

            "analyticsid" -> {
                // Uses the HomeActivity.launch extension, so fetching the ID suspends inside the
                // activity's lifecycle scope, and the dialog appears only once the fetch returns.
                // The commit below does not wait for it.
                activity
                    .launch {
                        DialogUtil.showMessageDialog(
                            app,
                            activity.getText(R.string.dialog_analytics_title),
                            app.analyticsIdProvider.fetchAnalyticsId()
                        )
                    }

                app.stateHolder.commit()
                true
            }

            "installationtoken" -> {
                // getToken(true) forces a fresh token. The dialog shows "[UNKNOWN]" when the task
                // fails or the result or token is null.
                FirebaseInstallations.getInstance().getToken(true)
                    .addOnCompleteListener {
                        val title =
                            activity.getText(R.string.dialog_analytics_installation_token_title)
                        DialogUtil.showMessageDialog(
                            app,
                            title,
                            if (it.isSuccessful) it.result?.token ?: "[UNKNOWN]" else "[UNKNOWN]"
                        )
                    }

                app.stateHolder.commit()
                true
            }

            "uploadicons" -> {
                IconUploadScheduler.enqueueIconUpload(activity, immediately = true)
                true
            }

            "legacyshortcuts" -> {
                app.shortcutManager.migrateLegacyShortcuts()
                true
            }

            "ordernumbers" -> {
                app.purchaseManager.showOrders(activity)
                true
            }

            "legacycalendar" -> {
                // The flag defaults to false when it is absent. Its inverse is written with an
                // asynchronous apply.
                val legacyCalendar =
                    app.preferences.getBoolean("dralalio.launcher.key.CALENDAR_OPEN_DIRECTLY", false)
                app
                    .preferences
                    .edit(commit = false) {
                        putBoolean("dralalio.launcher.key.CALENDAR_OPEN_DIRECTLY", !legacyCalendar)
                    }
                app.stateHolder.commit()
                true
            }

            else -> false
        }
    }

    /**
     * The only public entry point. For example, " Resize . 2 . 300 " normalizes to "resize.2.300"
     * and is routed to the parameterized handler. Any dot sends the input there, so a simple
     * command containing a dot never matches.
     */
    fun runCommand(command: String): Boolean {
        val normalized = command.lowercase().replace("\\s+".toRegex(), "")
        val commandFound =
            if (normalized.contains(".")) {
                runParameterizedCommand(normalized)
            } else {
                runSimpleCommand(normalized)
            }

        if (commandFound) {
            // The lightbulb toast appears only for a recognized command. Unknown input returns
            // false silently.
            Toast.makeText(activity, "💡", Toast.LENGTH_SHORT).show()
        }

        return commandFound
    }
}

/** Runs [block] in the activity's lifecycle scope, so it ends with the activity. */
private fun HomeActivity.launch(block: suspend CoroutineScope.() -> Unit) = lifecycleScope.launch(block = block)
