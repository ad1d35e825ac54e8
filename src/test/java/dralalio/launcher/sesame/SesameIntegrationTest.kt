/*
 * Exercises the hub's sesame member, with FakeSesameApp supplying shortcuts, in two states.
 * Without the Sesame package or pro, queries must be empty, and the prompts, dialogs and help link
 * are checked. withPaidUser installs the package, verifies a lifetime purchase through
 * FakeBillingService and a LocalServer login reply, and opens home before the test body runs. Paid
 * tests call enable first; the home list, search results and action rows are then read from the
 * RecyclerView. FakeSesameApp is reset before each test and the hub is shut down after it.
 */
package dralalio.launcher.sesame

import android.content.ComponentName
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.net.Uri
import android.os.Process
import android.view.View
import app.widget.UserHandle2
import common.LetterDrawable
import common.PromptType
import de.Maxr1998.modernpreferences.preferences.SwitchPreference
import dralalio.launcher.R
import dralalio.launcher.core.LauncherContext
import dralalio.launcher.widget.freshHub
import dralalio.launcher.widget.startHome
import dralalio.launcher.widget.tapDialogButton
import com.android.billingclient.api.BillingClient.SkuType
import com.android.billingclient.api.FakeBillingService
import com.android.billingclient.api.Purchase
import dralalio.launcher.purchase.LocalServer
import dralalio.launcher.purchase.TestHub
import ninja.sesame.lib.bridge.v1.FakeSesameApp
import ninja.sesame.lib.bridge.v1.SesameShortcut
import ninja.sesame.lib.bridge.v1.ShortcutAction
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The Sesame link as it stands without the Sesame app or pro: gated, prompts, settings dialog, items, icons. */
@RunWith(RobolectricTestRunner::class)
class SesameIntegrationTest {
    /**
     * withPaidUser replaces this with a hub that has the local login URL, so helpers must read the
     * field each time instead of keeping a copy.
     */
    private lateinit var hub: LauncherContext
    /**
     * A getter, so each use asks Robolectric for the current application.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        // Otherwise shortcuts added by an earlier test would still be returned by queries.
        FakeSesameApp.reset()
        hub = freshHub()
    }

    @After
    fun tearDown() = TestHub.shutdown()

    /** Sesame installed and the user paid: a lifetime purchase on the billing stand-in, verified by a local server. */
    private fun withPaidUser(apps: List<String> = emptyList(), block: (android.app.Activity) -> Unit) {
        // The product id and token tok1 are the same in the login reply and in the purchase added
        // below.
        val iap = "6.iap.pro.lifetime"
        LocalServer { _, _ -> 200 to """{"signInToken":"${TestHub.jwt(iap, "tok1")}"}""" }.use { server ->
            installSesame()
            hub = TestHub.create(mapOf("login_url" to server.url("/login")))
            assertTrue(TestHub.idleUntil { "billing_connection_successful" in hub.analytics.events })
            assertTrue(TestHub.idleUntilQuiet(hub))
            // With labels given, home starts through LauncherStart with exactly those apps;
            // otherwise through the widget tests' startHome.
            val home = if (apps.isEmpty()) startHome() else dralalio.launcher.ui.LauncherStart.startHome(apps)
            FakeBillingService.addPurchase(SkuType.INAPP, Purchase("""{"orderId":"GPA.1","productId":"$iap",""" +
                """"purchaseTime":1000,"purchaseToken":"tok1","acknowledged":false}""", "s"))
            hub.purchaseManager.updatePurchases()
            // block runs only once isPro holds, so every paid test body starts as pro; the server
            // stays open until block returns, since use closes it afterwards.
            assertTrue(TestHub.idleUntil { hub.purchaseManager.purchaseFlags.isPro })
            block(home)
        }
    }

    /** Opens the settings dialog and taps Enable; the permission prompt shows until then. */
    private fun enable(home: android.app.Activity) {
        // The permission prompt must be there before enabling; setIntegrationEnabled returns false
        // here and opens a dialog whose positive button must read Enable, and tapping it is what
        // turns the integration on.
        assertTrue(hub.promptManager.prompts.any { it.titleRes == R.string.sesame_integration_enable })
        assertFalse(hub.sesame.setIntegrationEnabled(true, SwitchPreference("sesame")))
        assertEquals("Enable", tapDialogButton(home, R.id.confirm_positive_button))
    }

    @Test
    fun aPaidUserEnablesTheIntegrationAndThePromptGoes() = withPaidUser { home ->
        enable(home)
        // After Enable, the integration is available, HOME_SEARCH and SESAME_PERMISSION_SEEN are
        // stored as true, and the permission prompt is gone.
        assertTrue(hub.sesame.isAvailable)
        assertTrue(hub.sharedPreferences.getBoolean("dralalio.launcher.key.HOME_SEARCH", false))
        assertTrue(hub.sharedPreferences.getBoolean("dralalio.launcher.key.SESAME_PERMISSION_SEEN", false))
        assertFalse(hub.promptManager.prompts.any { it.titleRes == R.string.sesame_integration_enable })
        // An update of the Sesame app keeps the integration on and the prompt away.
        sesameUpdated()
        assertTrue(hub.sesame.isAvailable)
        assertFalse(hub.promptManager.prompts.any { it.titleRes == R.string.sesame_integration_enable })
    }

    private fun sesameUpdated() {
        // ACTION_PACKAGE_ADDED with EXTRA_REPLACING true is how the platform reports an app
        // update; the idle lets the receiver run before the asserts.
        app.sendBroadcast(Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:ninja.sesame.app.edge")).putExtra(Intent.EXTRA_REPLACING, true))
        shadowOf(android.os.Looper.getMainLooper()).idle()
    }

    @Test
    fun theHomeListShowsAnAppsSesameShortcutsUnderItOnceEnabled() = withPaidUser(listOf("Mail", "Maps")) { home ->
        FakeSesameApp.addShortcut(SesameShortcut("m1", "org.example.mail", "appComponent", null, null, "Inbox", emptyList()))
        // As on a device, the user of the home screen is running (Robolectric's is not by default).
        shadowOf(app.getSystemService(android.os.UserManager::class.java)).setUserState(android.os.Process.myUserHandle(),
            org.robolectric.shadows.ShadowUserManager.UserState.STATE_RUNNING_UNLOCKED)
        enable(home)
        val list = home.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.recycler_view)
        fun items() = (list.adapter as dralalio.launcher.ui.HomeListAdapter).items
        fun rows() = items().mapNotNull { (it as? dralalio.launcher.ui.AppItem)?.entry?.label?.toString()
            ?: (it as? dralalio.launcher.shortcut.ShortcutItem)?.let { row -> "- " + row.shortcut.label } }
        // The next rebuild of the list (here: Maps hidden from its options) brings Sesame's rows: pinned and under Mail.
        list.findViewHolderForAdapterPosition(items().indexOfFirst { (it as? dralalio.launcher.ui.AppItem)?.entry?.label == "Maps" })!!
            .itemView.performLongClick()
        // Long-pressing Maps opens its options, and tapping Hide forces the list rebuild that is
        // awaited next, after which Maps is gone and Inbox shows both pinned and under Mail.
        assertEquals("Hide", tapDialogButton(home, R.id.confirm_content_button))
        // The first argument prints the actual rows if the wait times out.
        assertTrue(rows().toString(), TestHub.idleUntil { rows() == listOf("- Inbox", "Mail", "- Inbox") })
        // A Sesame row is found by what it shows (a notification's redraw looks rows up so).
        val inbox = items().first { it is dralalio.launcher.shortcut.ShortcutItem } as dralalio.launcher.shortcut.ShortcutItem
        // positionOf finds a row by its shortcut and must give the index of the first Inbox row in
        // the list.
        assertEquals(items().indexOf(inbox), (list.adapter as dralalio.launcher.ui.HomeListAdapter).positionOf(inbox.shortcut))
    }

    @Test
    fun aSearchShowsSesamesResultsEachWithItsActions() = withPaidUser { home ->
        val call = ShortcutAction("call", "Call", Intent(Intent.ACTION_CALL, Uri.parse("tel:123")))
        FakeSesameApp.addShortcut(SesameShortcut("a1", "com.example.contacts", "contact", null, null, "Anna", listOf(call)))
        FakeSesameApp.addShortcut(SesameShortcut("a2", "com.example.mail", "contact", null, null, "Annette", emptyList()))
        FakeSesameApp.addShortcut(SesameShortcut("b1", "com.example.mail", "contact", null, null, "Bob", emptyList()))
        enable(home)
        // "ann" must bring Anna and Annette but not Bob, with Anna's Call action as its own row
        // right after Anna: three labels in all.
        search(home, "ann")
        assertTrue(TestHub.idleUntil { labels(home).size == 3 })
        assertEquals(listOf("Anna", "Call", "Annette"), labels(home))
    }

    /** Opens the search and types [query] into it. */
    private fun search(home: android.app.Activity, query: String) {
        // The idle lets the search toolbar appear before its text is set; setText takes the place
        // of typing.
        hub.navigator.openSearch()
        shadowOf(android.os.Looper.getMainLooper()).idle()
        home.findViewById<android.widget.EditText>(R.id.toolbar_text).setText(query)
    }

    /**
     * Only rows laid out as children are read, so labels reflects what is on screen, not
     * everything in the adapter.
     */
    private fun rows(home: android.app.Activity) = home.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.recycler_view)
        .let { list -> (0 until list.childCount).map { list.getChildAt(it) } }

    /**
     * Children without an item_label view are skipped.
     */
    private fun labels(home: android.app.Activity) =
        rows(home).mapNotNull { it.findViewById<android.widget.TextView>(R.id.item_label)?.text?.toString() }

    @Test
    fun aTapOnASesameRowRunsItsOwnActionAndStoresNothing() = withPaidUser { home ->
        val open = ShortcutAction("open", "Open", Intent(Intent.ACTION_VIEW, Uri.parse("content://contacts/1")))
        val call = ShortcutAction("call", "Call Anna", Intent(Intent.ACTION_CALL, Uri.parse("tel:123")))
        val sms = ShortcutAction("sms", "Text Anna", Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:123")))
        FakeSesameApp.addShortcut(SesameShortcut("a1", "com.example.contacts", "contact", null, null, "Anna", listOf(open, call, sms)))
        enable(home)
        search(home, "an")
        // Of Anna's three actions only call and sms get rows; the open action is run by tapping
        // Anna itself.
        assertTrue(TestHub.idleUntil { labels(home) == listOf("Anna", "Call Anna", "Text Anna") })
        // Clicks the first on-screen row with that label, then idles the looper so the started
        // activity or permission request is recorded.
        fun tap(label: String) = rows(home).first { it.findViewById<android.widget.TextView>(R.id.item_label)?.text == label }
            .performClick().also { shadowOf(android.os.Looper.getMainLooper()).idle() }
        tap("Text Anna")
        assertEquals(Uri.parse("smsto:123"), shadowOf(app).nextStartedActivity.data)
        // Without CALL_PHONE granted, the call row must request that permission instead of
        // starting a call.
        tap("Call Anna")
        assertEquals(listOf(android.Manifest.permission.CALL_PHONE), shadowOf(home).lastRequestedPermission.requestedPermissions.toList())
        // Clears activities started so far, so the next read is the one Anna's tap starts.
        shadowOf(app).clearNextStartedActivities()
        // The shortcut itself goes to Sesame, which runs its actions (in a task of their own).
        tap("Anna")
        val started = shadowOf(app).nextStartedActivity
        // The open action's URI must be started with FLAG_ACTIVITY_NEW_TASK; only that flag is
        // masked out, so other flags do not affect the check.
        assertEquals(listOf("content://contacts/1", Intent.FLAG_ACTIVITY_NEW_TASK), listOf(started.dataString, started.flags and Intent.FLAG_ACTIVITY_NEW_TASK))
        // None of these taps may write to the shortcut table.
        assertTrue(hub.database.shortcutDao().getAll().isEmpty())
    }

    @Test
    fun aQuerySearchedBeforeEnablingShowsSesamesResultsOnceEnabled() = withPaidUser { home ->
        FakeSesameApp.addShortcut(SesameShortcut("a1", "com.example.contacts", "contact", null, null, "Anna", emptyList()))
        search(home, "ann")
        // settle lets the first search finish before it closes; after enabling, the same query
        // must show Anna.
        TestHub.settle()
        hub.navigator.closeSearch()
        enable(home)
        search(home, "ann")
        assertTrue(labels(home).toString(), TestHub.idleUntil { labels(home) == listOf("Anna") })
    }

    @Test
    fun aCallActionWithoutThePermissionAsksForIt() {
        val home = startHome()
        val call = ShortcutAction("call", "Call", Intent(Intent.ACTION_CALL, Uri.parse("tel:123")))
        // Built directly, outside any search list; home was started so the permission request is
        // recorded on that activity.
        val item = SesameActionItem(hub, shortcut("s1", call), call)
        item.onClick(hub, View(app), item, null)
        shadowOf(android.os.Looper.getMainLooper()).idle()
        assertEquals(listOf(android.Manifest.permission.CALL_PHONE),
            shadowOf(home).lastRequestedPermission.requestedPermissions.toList())
    }

    /**
     * Only registers the package with Robolectric's package manager; tests that need the hub to
     * react send ACTION_PACKAGE_ADDED themselves.
     */
    private fun installSesame() = shadowOf(app.packageManager).installPackage(PackageInfo().apply {
        packageName = "ninja.sesame.app.edge"
        applicationInfo = ApplicationInfo().apply { packageName = "ninja.sesame.app.edge"; enabled = true }
    })

    /**
     * Fixed package and label Inbox; only the id and the actions vary between calls.
     */
    private fun shortcut(id: String, vararg actions: ShortcutAction) =
            SesameShortcut(id, "com.example.mail", "appComponent", null, null, "Inbox", actions.toList())

    @Test
    fun withoutTheSesameAppEveryQueryIsEmpty() {
        val sesame = hub.sesame
        // With no Sesame package, isAvailable stays false, every query answers null or empty,
        // launchIntent starts nothing, and neither prompt type is shown.
        sesame.refreshEnabled()
        assertFalse(sesame.isAvailable)
        assertNull(sesame.quickSearch("mail"))
        assertTrue(sesame.getRecentAppIds().isEmpty())
        assertTrue(sesame.getRecentAppItems().isEmpty())
        assertTrue(sesame.getComponentShortcuts(ComponentName("com.example.mail", "Main")).isEmpty())
        assertNull(sesame.getAppConfigIntent(UserHandle2("com.example.mail", Process.myUserHandle())))
        sesame.launchIntent(Intent(Intent.ACTION_VIEW))
        assertNull(shadowOf(app).nextStartedActivity)
        assertFalse(sesame.shouldShow(PromptType.SESAME_PRO_PROMOTION))
        assertFalse(sesame.shouldShow(PromptType.SESAME_PERMISSION_PROMPT))
    }

    @Test
    fun installingSesameWithoutProBringsThePromotionUntilDeclined() {
        // Installing without pro gives exactly one prompt, the pro promotion; declining with Keep
        // disabled clears it, and a later update must not bring it back.
        val sesame = hub.sesame
        installSesame()
        app.sendBroadcast(Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:ninja.sesame.app.edge")))
        shadowOf(android.os.Looper.getMainLooper()).idle()
        assertFalse(sesame.isAvailable)
        val prompt = hub.promptManager.prompts.single()
        assertEquals(R.string.sesame_pro_promotion_title, prompt.titleRes)

        val home = startHome()
        prompt.performClick(null)
        assertEquals("Keep disabled", tapDialogButton(home, R.id.confirm_negative_button))
        assertTrue(hub.promptManager.prompts.isEmpty())
        sesameUpdated()
        assertTrue(hub.promptManager.prompts.isEmpty())
    }

    @Test
    fun settingsDialogWithoutProExplainsAndItsProButtonOpensTheProScreen() {
        installSesame()
        val home = startHome()
        // Package present but no pro: the dialog's message starts with the explanation, and its
        // content button, whose text starts with the unlock-feature string, opens
        // PurchaseProActivity.
        assertFalse(hub.sesame.setIntegrationEnabled(true, SwitchPreference("sesame")))
        shadowOf(android.os.Looper.getMainLooper()).idle()
        val explanation = app.getString(R.string.sesame_integration_explanation)
        assertTrue(home.findViewById<android.widget.TextView>(R.id.confirm_message).text.startsWith(explanation))
        assertEquals("Keep disabled", home.findViewById<android.widget.TextView>(R.id.confirm_negative_button).text.toString())
        val pro = tapDialogButton(home, R.id.confirm_content_button)
        assertTrue(pro.startsWith(app.getString(R.string.purchase_pro_unlock_feature)))
        assertEquals(dralalio.launcher.purchase.ui.PurchaseProActivity::class.java.name,
            shadowOf(app).nextStartedActivity.component?.className)
    }

    @Test
    fun settingsSwitchWithoutSesameOffersTheHelpPage() {
        val home = startHome()
        val ui = SwitchPreference("sesame")
        // Turning the switch off returns true; turning it on without the package returns false and
        // shows a dialog whose content button holds the explanation and whose positive button
        // opens the help article.
        assertTrue(hub.sesame.setIntegrationEnabled(false, ui))
        assertFalse(hub.sesame.setIntegrationEnabled(true, ui))
        val explanation = app.getString(R.string.sesame_integration_explanation)
        assertEquals(explanation, home.findViewById<android.widget.TextView>(R.id.confirm_content_button).text.toString())
        tapDialogButton(home, R.id.confirm_positive_button)
        val opened = shadowOf(app).nextStartedActivity
        assertEquals(Uri.parse("https://help.example/article/20-sesame-integration"), opened.data)
    }

    @Test
    fun actionItemsStartTheirIntentAndOpenIsNoAction() {
        val sms = ShortcutAction("sms", "Text", Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:123")))
        // A named action starts its intent on click; the open action (here with a null label) is
        // rejected by the constructor with IllegalArgumentException.
        val item = SesameActionItem(hub, shortcut("s1", sms), sms)
        item.onClick(hub, View(app), item, null)
        assertEquals(Uri.parse("smsto:123"), shadowOf(app).nextStartedActivity.data)
        val open = ShortcutAction("open", null, Intent())
        assertThrows(IllegalArgumentException::class.java) { SesameActionItem(hub, shortcut("s1", open), open) }
    }

    @Test
    fun shortcutItemsAreBuiltOffTheMainThreadAndKeepTheirIdWhileCached() {
        val mail = shortcut("s1")
        // On the main thread toItem throws; on a worker thread two separately built shortcuts with
        // id s1 return the same cached item, and a shortcut with a null id gives null.
        assertThrows(Throwable::class.java) { hub.sesame.toItem(mail) }
        var first: SesameShortcutItem? = null
        var second: SesameShortcutItem? = null
        Thread { first = hub.sesame.toItem(mail); second = hub.sesame.toItem(shortcut("s1")) }.apply { start(); join() }
        assertSame(first, second)
        assertNull(hub.sesame.toItem(SesameShortcut(null, null, null, null, null, "x", emptyList())))
    }

    @Test
    fun iconsFallBackToALetterThenALink() {
        // A non-empty label gives a LetterDrawable, while an empty label or an icon Uri gives
        // something else; createActionIcon for the open action throws.
        assertTrue(ShortcutIconFactory.createShortcutIcon(hub, null, "Inbox", null) is LetterDrawable)
        assertFalse(ShortcutIconFactory.createShortcutIcon(hub, null, "", null) is LetterDrawable)
        val own = Uri.parse("android.resource://dralalio.launcher/drawable/ic_link_24dp")
        assertFalse(ShortcutIconFactory.createShortcutIcon(hub, own, "Inbox", null) is LetterDrawable)
        assertThrows(Exception::class.java) { ShortcutIconFactory.createActionIcon(hub, "open", null) }
    }
}
