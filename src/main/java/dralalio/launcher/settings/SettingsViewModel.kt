/*
 * Builds the settings pages and keeps the link to the screen currently attached.
 * rootDialogFactory() returns a fresh root page on each call. Its rows either open dialogs,
 * pickers and activities, or are switches stored in the launcher's preferences. Sub-pages opened
 * by openPage() have the root as their parent, so back from any of them leads there. Pro switches
 * refuse changes for unpaid users and show an upsell instead. The icon size page writes its pick
 * itself, since its entries have no key.
 */
package dralalio.launcher.settings

import android.app.Activity
import android.app.Application
import android.content.Intent
import androidx.annotation.StringRes
import androidx.core.content.edit
import androidx.lifecycle.AndroidViewModel
import common.DialogModel
import common.DialogPresenter
import de.Maxr1998.modernpreferences.preferences.SwitchPreference
import dralalio.launcher.R
import dralalio.launcher.core.LauncherApplication
import dralalio.launcher.shortcut.ShortcutPreviewScreen
import dralalio.launcher.stream.StreamActivity
import dralalio.launcher.text.fontChooserCoroutine
import kotlin.math.roundToInt
import kotlinx.coroutines.launch

/** Holds what the settings screen shows; survives configuration changes. */
class SettingsViewModel(application: Application) : AndroidViewModel(application) {
    private val core = LauncherApplication.get(application)

    /** The settings screen currently attached, if any. */
    var view: SettingsView? = null
        /**
         * Only attach() and detach() change it; openPage() and the Sesame switch's redraw do
         * nothing without it.
         */
        private set

    /** The search app switch as the integration sees it; a finished change redraws the page. */
    private val sesamePreference = SwitchPreference("sesame").apply { onRebind = { view?.refreshPage() } }

    /**
     * Read on each use, so a purchase made while settings are open unlocks the switches at the
     * next bind.
     */
    private val isFree get() = !core.purchaseManager.state.isPurchased

    /**
     * The saved size type, or the icon manager's default when none was picked.
     */
    private val iconSizeType get() = core.preferences.getInt(ICON_SIZE_TYPE, core.iconManager.getDefaultIconSizeType())

    /** The first page: the launcher's entries. */
    fun rootDialogFactory(): DialogPresenter.Factory = SettingsPage(
        core.preferences,
        listOf(
            SettingsEntry(null, R.string.pref_icon_pack, summary = { core.iconPackManager().getIconPackLabel() }) {
                core.iconPackManager().showIconPackPicker()
            },
            SettingsEntry(null, R.string.icon_shape, summary = { core.context.getString(core.iconManager.getShapeNameRes()) }) {
                core.iconManager.showShapeDialog(core)
            },
            SettingsEntry(null, R.string.pref_icon_size, summary = { iconSizeLabel(iconSizeType) }) {
                // A sub-page of eight radio entries, for the types -1 through 6.
                openPage(iconSizeEntries())
            },
            SettingsEntry(null, R.string.pref_font) {
                // The chooser runs in the launcher application's scope rather than this view
                // model's.
                core.launch { fontChooserCoroutine(core.currentFont(), core) }
            },
            proSwitch("dralalio.launcher.key.HIDE_STATUS_BAR", R.string.settings_hide_status_bar),
            SettingsEntry("dralalio.launcher.key.HOME_SEARCH", R.string.settings_home_search, false),
            SettingsEntry("dralalio.launcher.key.HIDE_SCROLLBAR_IN_HOME", R.string.settings_hide_scrollbar_in_home, false,
                onToggle = { core.scrollbarPresenter.setHideInHome(it); true }),
            // Unpaid, the integration's own dialog offers the pro screen.
            SettingsEntry(null, R.string.pref_sesame_integration, checked = { core.sesame.isIntegrationReady },
                locked = { isFree }, onToggle = { core.sesame.setIntegrationEnabled(it, sesamePreference) }),
            SettingsEntry("dralalio.launcher.key.CALENDAR_OPEN_DIRECTLY", R.string.settings_calendar_open_directly, false),
            SettingsEntry(null, R.string.pref_notifications) {
                // A sub-page with the access dialog and a plain switch stored under its key.
                openPage(listOf(
                    SettingsEntry(null, R.string.notification_onboarding_button_allow_notification_access) {
                        core.notificationDialogs.showNotificationAccessDialog()
                    },
                    SettingsEntry(BATCH_LOW_PRIORITY_NOTIFICATIONS, R.string.pref_batch_low_priority_notifications)
                ))
            },
            proSwitch("dralalio.launcher.key.LOCK_SCREEN_ACTION_ENABLED", R.string.settings_lock_screen_action),
            proSwitch("dralalio.launcher.key.USE_LOCK_SCREEN_WORKAROUND", R.string.pref_lock_screen_workaround) {
                // Runs only for a paid user, before the model writes the new value.
                core.lockScreenManager.toggleUseLockScreenWorkaround()
            },
            SettingsEntry(null, R.string.pref_add_shortcut) {
                // The list opens on the home screen, which shows again once settings close.
                if (ShortcutPreviewScreen.launch(core)) (it.context as? Activity)?.finish()
            },
            SettingsEntry(null, R.string.pref_stream) {
                it.context.startActivity(Intent(it.context, StreamActivity::class.java))
            }
        )
    )

    /** A switch that only a pro user can change; unpaid, a tap opens the upsell instead. */
    private fun proSwitch(key: String, @StringRes title: Int, onChange: () -> Unit = {}) =
        SettingsEntry(key, title, false, locked = { isFree }, onToggle = {
            if (isFree) showUpsell(key, title) else onChange()
            !isFree
        })

    /**
     * The upsell's own purchase toggle starts at the stored value and writes changes straight to
     * the preferences. This is the only write, because the model was refused.
     */
    private fun showUpsell(key: String, @StringRes title: Int) {
        val enabled = core.preferences.getBoolean(key, false)
        core.dialogManager.showDialog {
            setTitleResource(title)
            setPurchaseToggle(core.purchaseManager, enabled) { _, value -> core.preferences.edit { putBoolean(key, value) } }
        }
    }

    /** The sizes as the icon manager defines them, each a radio button; a pick applies at once. */
    private fun iconSizeEntries() = (-1..6).map { type ->
        SettingsEntry(null, R.string.pref_icon_size, label = iconSizeLabel(type), radio = true,
            checked = { iconSizeType == type }, onToggle = {
                core.preferences.edit { putInt(ICON_SIZE_TYPE, type) }
                core.iconManager.setIconSizeType(type)
                true
            })
    }

    private fun iconSizeLabel(type: Int): String {
        // Pixel size divided by density gives dp, e.g. 126 px at density 3 is 42, shown rounded.
        val dp = core.iconManager.getIconPixelSize(type) / core.context.resources.displayMetrics.density
        return core.context.getString(R.string.pref_icon_size_option, dp.roundToInt())
    }

    /** Shows a page of [entries] in place of the current one; back returns to the first page. */
    private fun openPage(entries: List<SettingsEntry>) {
        // Without an attached view that is also a SettingsHost, nothing opens.
        val host = DialogModel.Host(view as? SettingsHost ?: return)
        // A new root factory as parent, so back from this page shows the root page with fresh
        // values.
        val page = SettingsPage(core.preferences, entries, rootDialogFactory())
        host.showDialog(DialogPresenter.Dialog(page, page.createModel(host)))
    }

    fun attach(view: SettingsView) {
        this.view = view
    }

    fun detach(view: SettingsView) {
        // Only the attached view clears the link, so a new screen attached before the old one
        // detaches stays attached.
        if (this.view === view) this.view = null
    }

    private companion object {
        /**
         * Read for the current size and written by the size page, in the same preferences the
         * pages use.
         */
        const val ICON_SIZE_TYPE = "dralalio.launcher.key.ICON_SIZE_TYPE"
        const val BATCH_LOW_PRIORITY_NOTIFICATIONS = "dralalio.launcher.key.BATCH_LOW_PRIORITY_NOTIFICATIONS"
    }
}
