/*
 * Drives SettingsActivity on Robolectric: it finds rows by their visible title text under
 * dialogRootView, clicks them, and then checks preferences, the hub's managers and the dialog
 * manager's current dialog. Every test must call open() first, which creates the TestHub with
 * optional saved preferences, runs a hook before the activity exists, and then builds the
 * activity. The helpers walk the view tree for TextViews and reach a row's summary and badge by
 * fixed child positions relative to its title. pick() taps a tile inside a sheet and then the
 * sheet's outer container. Each tap() ends by advancing the main looper one second, so posted and
 * delayed work finishes before the next check.
 */
package dralalio.launcher.settings

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.RadioButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.android.billingclient.api.BillingClient.SkuType
import com.android.billingclient.api.FakeBillingService
import com.android.billingclient.api.Purchase
import dralalio.launcher.R
import dralalio.launcher.core.LauncherContext
import dralalio.launcher.dialog.DialogConfig
import dralalio.launcher.icon.installPack
import dralalio.launcher.lock_screen.LockScreenService
import dralalio.launcher.purchase.LocalServer
import dralalio.launcher.purchase.TestHub
import dralalio.launcher.purchase.ui.PurchaseProActivity
import dralalio.launcher.shortcut.ShortcutPreviewScreen
import dralalio.launcher.text.FontChooser
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers

/** The settings screen: each entry reaches its job; pages open and back returns; pro entries stay locked unpaid. */
@RunWith(RobolectricTestRunner::class)
class SettingsActivityTest {
    /**
     * lateinit because each test picks the saved preferences and the setup hook it passes to
     * open().
     */
    private lateinit var hub: LauncherContext
    private lateinit var activity: SettingsActivity

    @After
    fun tearDown() = TestHub.shutdown()

    /**
     * The hook runs after the hub exists but before the activity is created, so whatever it sets
     * up, such as a pending purchase, is already in place when the activity first loads.
     */
    private fun open(saved: Map<String, Any> = mapOf(), before: () -> Unit = {}) {
        hub = TestHub.create(saved)
        before()
        activity = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
    }

    /**
     * idleFor rather than idle, so messages delayed by up to one second also run.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))

    /**
     * Depth-first in child order, so first() in row() returns the earliest matching TextView.
     * Switches and radio buttons are TextViews too, which is why they appear here.
     */
    private fun texts(view: View): List<TextView> = when (view) {
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        is TextView -> listOf(view)
        else -> emptyList()
    }

    /** The row titled [text] on the page shown now. */
    private fun row(text: CharSequence) = texts(activity.dialogRootView).first { it.text.toString() == text.toString() }
    /**
     * Resolves the string resource to its text and matches on that.
     */
    private fun row(title: Int) = row(activity.getString(title))
    private fun tap(title: Int) = row(title).performClick().also { idle() }
    /**
     * Assumes the title's parent holds the summary as its second child; the cast throws for rows
     * laid out otherwise.
     */
    private fun summary(title: Int) = ((row(title).parent as ViewGroup).getChildAt(1) as TextView).text.toString()
    /**
     * The badge is the second child of the title's grandparent. Only VISIBLE counts as shown; GONE
     * and INVISIBLE do not.
     */
    private fun badgeShown(title: Int) = ((row(title).parent.parent as ViewGroup).getChildAt(1)).visibility == View.VISIBLE
    /**
     * Valid only where the title view is itself a CompoundButton; for any other row the cast
     * throws.
     */
    private fun isChecked(title: Int) = (row(title) as CompoundButton).isChecked
    /**
     * A getter, so each use reads whichever dialog is current at that moment.
     */
    private val dialog get() = hub.dialogManager.getCurrentDialog()

    /** Taps the sheet's row [title], then beside the sheet, and waits until the sheet is gone. */
    private fun pick(title: String) {
        // A lambda, so every call scans the view tree as it is now, not as it was when the lambda
        // was created.
        val tiles = { texts(activity.dialogRootView).filter { it.id == R.id.tile_title } }
        assertTrue(TestHub.idleUntil { tiles().any { it.text == title } })
        var tile: View = tiles().first { it.text == title }
        // Climbs from the title to the RecyclerView's direct child, the item view that handles
        // clicks.
        while (tile.parent !is RecyclerView) tile = tile.parent as View
        tile.performClick()
        // Climbs on to the top-level child of dialogRootView; clicking that outer view acts as the
        // tap beside the sheet.
        while (tile.parent != activity.dialogRootView) tile = tile.parent as View
        tile.performClick()
        // Waits until no tile titles remain, so the next summary check sees the page after the
        // sheet has closed.
        assertTrue(TestHub.idleUntil { tiles().isEmpty() })
    }

    @Test
    fun aSwitchWritesItsPreferenceAndBackFinishes() {
        // open() builds an activity before the preference is written, so a second activity is
        // built below to read HOME_SEARCH as true.
        open()
        hub.preferences.edit().putBoolean("dralalio.launcher.key.HOME_SEARCH", true).commit()
        activity = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
        // Home search reads the true value written above; calendar-open-directly is still at its
        // default, false.
        assertEquals(listOf(true, false), listOf(R.string.settings_home_search, R.string.settings_calendar_open_directly).map { isChecked(it) })
        tap(R.string.settings_calendar_open_directly)
        assertTrue(hub.preferences.getBoolean("dralalio.launcher.key.CALENDAR_OPEN_DIRECTLY", false))
        // Back on the top page finishes the activity, unlike back on a sub-page.
        activity.onBackPressed()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun theIconPackEntryOpensThePickerAndShowsThePickedPack() {
        open()
        // Installs a pack labelled "Cool Icons"; the picker's tile and the summary show that
        // label.
        installPack("com.example.pack", "Cool Icons")
        tap(R.string.pref_icon_pack)
        pick("Cool Icons")
        assertEquals("Cool Icons", summary(R.string.pref_icon_pack))
        assertEquals("com.example.pack", hub.iconManager.getIconPack()?.packageName)
        tap(R.string.pref_icon_pack)
        // The none entry is offered alongside installed packs, and its label becomes the summary
        // once it is picked.
        pick(activity.getString(R.string.icon_pack_none))
        assertEquals(activity.getString(R.string.icon_pack_none), summary(R.string.pref_icon_pack))
    }

    @Test
    fun theIconShapeEntryOpensTheShapeSheetAndShowsThePickedShape() {
        open()
        // With no saved shape, the summary shows squircle.
        assertEquals(activity.getString(R.string.icon_shape_squircle), summary(R.string.icon_shape))
        for (name in listOf(R.string.icon_shape_circle, R.string.icon_shape_rounded_square)) {
            tap(R.string.icon_shape)
            pick(activity.getString(name))
            assertEquals(activity.getString(name), summary(R.string.icon_shape))
        }
    }

    @Test
    fun theIconSizePageSavesAndAppliesTheSizeAndBackReturns() {
        open()
        tap(R.string.pref_icon_size)
        val sizes = texts(activity.dialogRootView).filterIsInstance<RadioButton>()
        // Eight buttons, with the default type 1 at index 2, so index = type + 1 and types run
        // from -1 to 6. For example, type 6 is sizes[7] and type -1 is sizes[0].
        assertEquals(8, sizes.size)
        assertTrue(sizes[2].isChecked)
        for (type in listOf(6, -1)) {
            sizes[type + 1].performClick()
            assertEquals(type, hub.preferences.getInt("dralalio.launcher.key.ICON_SIZE_TYPE", 1))
            // A fresh view with 0×0 params; setViewSize must replace the width with the pixel size
            // for the saved type.
            val view = View(activity).apply { layoutParams = ViewGroup.LayoutParams(0, 0) }
            hub.iconManager.setViewSize(view)
            assertEquals(hub.iconManager.getIconPixelSize(type), view.layoutParams.width)
            // Exactly one button is checked after each click.
            assertEquals(listOf(type + 1), sizes.indices.filter { sizes[it].isChecked })
        }
        // Back on a sub-page returns to the main page without finishing, and the summary shows the
        // last size picked, type -1 at index 0.
        activity.onBackPressed()
        assertFalse(activity.isFinishing)
        assertEquals(sizes[0].text.toString(), summary(R.string.pref_icon_size))
    }

    @Test
    fun theFontEntryOpensTheFontChooser() {
        open()
        tap(R.string.pref_font)
        // The chooser opens asynchronously, so the test waits until the current dialog is its
        // model.
        assertTrue(TestHub.idleUntil { dialog is FontChooser.ChooserModel })
    }

    @Test
    fun theSearchAppEntryAsksTheIntegrationWhichOffersItsDialog() {
        open()
        // The badge shows before the integration is used.
        assertTrue(badgeShown(R.string.pref_sesame_integration))
        tap(R.string.pref_sesame_integration)
        assertEquals(activity.getString(R.string.pref_sesame_integration), (dialog as DialogConfig).title.toString())
        // Tapping shows the integration's dialog but leaves the switch off.
        assertFalse(isChecked(R.string.pref_sesame_integration))
    }

    @Test
    fun addShortcutOpensTheShortcutListOnTheHomeScreen() {
        open()
        tap(R.string.pref_add_shortcut)
        // The shortcut list is pushed onto the home screen stack, and settings finishes.
        assertTrue(hub.screenStack.top is ShortcutPreviewScreen)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun theNotificationsPageOffersAccessAndTheBatchSwitch() {
        open()
        tap(R.string.pref_notifications)
        // The access button opens the onboarding dialog. It is dismissed and the looper idled
        // before the next row on the same page is tapped.
        tap(R.string.notification_onboarding_button_allow_notification_access)
        assertEquals(activity.getString(R.string.notification_onboarding_title), (dialog as DialogConfig).title.toString())
        hub.dialogManager.dismissCurrent(false)
        idle()
        tap(R.string.pref_batch_low_priority_notifications)
        assertTrue(hub.preferences.getBoolean("dralalio.launcher.key.BATCH_LOW_PRIORITY_NOTIFICATIONS", false))
        // Back from the notifications page returns to the main page. row() throws if the
        // notifications row cannot be found there again.
        activity.onBackPressed()
        assertFalse(activity.isFinishing)
        row(R.string.pref_notifications)
    }

    @Test
    fun hidingTheScrollbarTakesEffectAtOnce() {
        open()
        // Sets the starting value so that the tap's change from true to false can be seen.
        hub.scrollbarPresenter.updateVisibility()
        assertEquals(true, hub.scrollbarPresenter.visibleLiveData.value)
        tap(R.string.settings_hide_scrollbar_in_home)
        assertEquals(false, hub.scrollbarPresenter.visibleLiveData.value)
    }

    @Test
    fun unpaidAProEntryOpensTheUpsellWhichOpensTheProScreen() {
        open()
        // When unpaid, the badge shows, the tap neither checks the switch nor writes the
        // preference, and an upsell appears instead.
        assertTrue(badgeShown(R.string.pref_lock_screen_workaround))
        tap(R.string.pref_lock_screen_workaround)
        assertFalse(isChecked(R.string.pref_lock_screen_workaround))
        assertFalse(hub.preferences.getBoolean("dralalio.launcher.key.USE_LOCK_SCREEN_WORKAROUND", false))
        val upsell = activity.dialogRootView.findViewById<TextView>(R.id.confirm_content_button)
        assertTrue(upsell.text.startsWith(activity.getString(R.string.purchase_pro_unlock_feature)))
        upsell.performClick()
        // Read from the application's shadow, since the activity's shadow does not hold this
        // start.
        assertEquals(PurchaseProActivity::class.java.name, shadowOf(activity.application).nextStartedActivity.component!!.className)
    }

    @Test
    fun paidTheLockScreenWorkaroundSwitchTogglesTheWorkaround() {
        // The local server answers every request with 200 and a sign-in token built from the same
        // product id and purchase token as the fake purchase below.
        LocalServer { _, _ -> 200 to """{"signInToken":"${TestHub.jwt("6.iap.pro.lifetime", "tok1")}"}""" }.use { server ->
            // Paid before the settings open; opening them refreshes the purchases.
            open(mapOf("login_url" to server.url("/login"))) {
                // The purchase is not yet acknowledged.
                FakeBillingService.addPurchase(SkuType.INAPP, Purchase("""{"orderId":"GPA.1","productId":"6.iap.pro.lifetime",
                    "purchaseTime":1000,"purchaseToken":"tok1","acknowledged":false}""", "s"))
            }
            // The purchased state arrives asynchronously, and refreshPage redraws the rows so the
            // badge is hidden.
            assertTrue(TestHub.idleUntil { hub.purchaseManager.state.isPurchased })
            activity.refreshPage()
            assertFalse(badgeShown(R.string.pref_lock_screen_workaround))
            tap(R.string.settings_lock_screen_action)
            val service = Robolectric.buildService(LockScreenService::class.java).create()
            // Invoked by reflection so the service runs its connected-state setup before locks are
            // tried.
            ReflectionHelpers.callInstanceMethod<Unit>(service.get(), "onServiceConnected")
            // With the workaround the lock goes through a root shell (refused here), else through the service.
            for (on in listOf(true, false)) {
                tap(R.string.pref_lock_screen_workaround)
                assertEquals(on, isChecked(R.string.pref_lock_screen_workaround))
                // The count is taken before each lock. With the workaround on, the count must stay
                // the same; with it off, the service must record a new global action.
                val locks = shadowOf(service.get()).globalActionsPerformed.size
                assertTrue(hub.lockScreenManager.tryLock())
                idle()
                assertEquals(on, shadowOf(service.get()).globalActionsPerformed.size == locks)
            }
            service.destroy()
        }
    }
}
