/*
 * Runs the hub's purchase manager against FakeBillingService, and against LocalServer instances
 * that answer its login and purchase-info requests. connected() builds a hub from saved settings,
 * such as a login_url that points at the local server. It then waits for the billing connection
 * event and for the hub to go quiet, so the connect-time sync is over. Tests then add purchases to
 * FakeBillingService, trigger updatePurchases, and poll with TestHub.idleUntil until flags,
 * database rows, analytics events or home-list notices change.
 */
package dralalio.launcher.purchase

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.android.billingclient.api.BillingClient.SkuType
import com.android.billingclient.api.FakeBillingService
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchaseHistoryRecord
import com.android.billingclient.api.SkuDetails
import dralalio.launcher.R
import dralalio.launcher.core.LauncherContext
import dralalio.launcher.purchase.ui.PurchaseProActivity
import dralalio.launcher.ui.HomeListAdapter
import dralalio.launcher.ui.LauncherStart
import dralalio.launcher.ui.NoticeItem
import dralalio.launcher.util.BRException
import dralalio.launcher.util.PVException
import kotlinx.coroutines.launch
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/** The hub's purchase manager over the Play Billing stand-in and a loopback login server. */
@RunWith(RobolectricTestRunner::class)
class PurchaseManagerTest {
    /**
     * The pro lifetime sku used by most tests.
     */
    private val iap = "6.iap.pro.lifetime"

    @After
    fun tearDown() = TestHub.shutdown()

    /**
     * Fails the test if billing never connects or the hub never goes quiet.
     */
    private fun connected(saved: Map<String, Any> = emptyMap()): LauncherContext {
        val hub = TestHub.create(saved)
        assertTrue(TestHub.idleUntil { "billing_connection_successful" in hub.analytics.events })
        // The first sync and verification after connecting are over before a test writes purchases.
        assertTrue(TestHub.idleUntilQuiet(hub))
        return hub
    }

    /**
     * Adds an unacknowledged in-app purchase of the pro sku with the given token and order id
     * "GPA.1".
     */
    private fun ownIap(token: String) = FakeBillingService.addPurchase(SkuType.INAPP, Purchase(
        """{"orderId":"GPA.1","productId":"$iap","purchaseTime":1000,"purchaseToken":"$token","acknowledged":false}""", "s"))

    @Test
    fun connectsToBillingAndAnUnpaidUserIsNotPro() {
        val pm = connected().purchaseManager
        assertFalse(pm.purchaseFlags.isPro)
        assertTrue(pm.purchaseFlags.hasFreeTrial)
    }

    @Test
    fun aPurchaseWithAServerTokenIsVerifiedAcknowledgedAndGivesPro() {
        // Every request gets a token for the pro sku naming purchase "tok1".
        LocalServer { _, _ -> 200 to """{"signInToken":"${TestHub.jwt(iap, "tok1")}"}""" }.use { server ->
            // Bought while the launcher runs: Play's purchase update brings it in, after the
            // connect-time restore (a restored purchase is not reported as paid).
            val hub = connected(mapOf("login_url" to server.url("/login")))
            val seen = ArrayList<FeatureFlags>()
            // Records each flags change so the last one can be checked.
            hub.purchaseManager.addListener(object : PurchaseManager.PurchaseListener {
                override fun onFlagsChanged(flags: FeatureFlags) { seen += flags }
            })
            ownIap("tok1")
            hub.purchaseManager.updatePurchases()
            assertTrue(TestHub.idleUntil { hub.purchaseManager.purchaseFlags.isPro })
            assertTrue(seen.last().isPro)
            // The first login request names the purchase token.
            assertTrue(server.requests.first().contains("\"purchaseToken\":\"tok1\""))
            // Play now holds the purchase as acknowledged; the next sync brings that into the table.
            hub.purchaseManager.updatePurchases()
            assertTrue(TestHub.idleUntil { hub.database.purchaseDao().getAll().single().isAcknowledged })
            // Verified once: one token request, the purchase reported once (the report comes after
            // the flags, from the verification's own coroutine).
            assertTrue(TestHub.idleUntil { "pro_iap_paid" in hub.analytics.events })
            // settle() lets any late work finish before the counts are checked.
            TestHub.settle()
            assertEquals(1, server.requests.size)
            assertEquals(1, hub.analytics.events.count { it == "pro_iap_paid" })
        }
    }

    @Test
    fun serverErrorsLeaveTheFailedNoticeInTheHomeListUntilALaterSuccess() {
        val sub = "5.sub.pro.monthly"
        // Read on each request, so changing it later changes the server's next answer.
        var subAnswer = 500 to ""
        val tok1 = 200 to """{"signInToken":"${TestHub.jwt(iap, "tok1")}"}"""
        // Requests for tok1 always succeed; every other request gets the current subAnswer.
        LocalServer { _, body -> if ("\"tok1\"" in body) tok1 else subAnswer }.use { server ->
            // Pro through a verified lifetime purchase; then a subscription whose token requests fail.
            val hub = connected(mapOf("login_url" to server.url("/login")))
            ownIap("tok1")
            hub.purchaseManager.updatePurchases()
            // The clock moves on, so a verification that goes through a retry ends within the wait.
            assertTrue(TestHub.idleUntil { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); hub.purchaseManager.purchaseFlags.isPro })
            val home = LauncherStart.startHome(emptyList())
            val failed = RuntimeEnvironment.getApplication().getString(R.string.purchase_failed)
            // Looks through the home list's items for a NoticeItem whose text is the
            // purchase_failed string.
            fun failedShown() = (home.findViewById<RecyclerView>(R.id.recycler_view).adapter as HomeListAdapter).items
                .any { (it as? NoticeItem)?.notification?.text?.toString() == failed }
            FakeBillingService.addPurchase(SkuType.SUBS, Purchase("""{"orderId":"GPA.2","productId":"$sub",""" +
                """"purchaseTime":2000,"purchaseToken":"sub1","acknowledged":false}""", "s"))
            hub.purchaseManager.updatePurchases()
            // The second request follows after the back-off of at least 6 s.
            assertTrue(TestHub.idleUntil { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); failedShown() })
            // Exactly two requests for sub1: the first and one retry.
            assertEquals(2, server.requests.count { "sub1" in it })
            subAnswer = 200 to """{"signInToken":"${TestHub.jwt(sub, "sub1")}"}"""
            // After the answer switches to a valid token, updatePurchases(true) makes the failed
            // notice go away.
            hub.purchaseManager.updatePurchases(true)
            assertTrue(TestHub.idleUntil { !failedShown() })
        }
    }

    @Test
    fun theVerifiedNoticeShowsAfterAPurchaseAndLeavesWhenProEnds() {
        LocalServer { _, _ -> 200 to """{"signInToken":"${TestHub.jwt(iap, "tok1")}"}""" }.use { server ->
            val hub = connected(mapOf("login_url" to server.url("/login")))
            val home = LauncherStart.startHome(emptyList())
            val verified = home.getString(R.string.purchase_verification_complete)
            fun shown() = (home.findViewById<RecyclerView>(R.id.recycler_view).adapter as HomeListAdapter).items
                .any { (it as? NoticeItem)?.notification?.text?.toString() == verified }
            ownIap("tok1")
            hub.purchaseManager.updatePurchases()
            assertTrue(TestHub.idleUntil { shown() })
            hub.navigator.openSearch()
            // Submitting "/ignoreallpurchases" from the search field is what takes pro away here.
            home.findViewById<EditText>(R.id.toolbar_text).apply { setText("/ignoreallpurchases") }.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
            hub.navigator.closeSearch()
            assertTrue(TestHub.idleUntil { !hub.purchaseManager.purchaseFlags.isPro })
            assertTrue(TestHub.idleUntil { !shown() })
        }
    }

    @Test
    fun aPurchaseWithoutAValidTokenDoesNotGivePro() {
        // The server's token names another purchase; then it has none at all.
        var answer = """{"signInToken":"${TestHub.jwt(iap, "other")}"}"""
        LocalServer { _, _ -> 200 to answer }.use { server ->
            val hub = TestHub.create(mapOf("login_url" to server.url("/login")))
            ownIap("tok1")
            // At least two token requests must have been made with the mismatching token before
            // pro is checked.
            assertTrue(TestHub.idleUntil { server.requests.size >= 2 })
            assertFalse(hub.purchaseManager.purchaseFlags.isPro)
            answer = """{"signInToken":null}"""
            // Counts requests first, so the wait below needs a request made after the switch to a
            // null token.
            val n = server.requests.size
            assertTrue(TestHub.idleUntil { server.requests.size > n })
            TestHub.settle()
            assertFalse(hub.purchaseManager.purchaseFlags.isPro)
        }
    }

    @Test
    fun thePurchaseButtonOpensTheProScreen() {
        val hub = connected()
        // A button for the details source, whose click starts PurchaseProActivity and logs both
        // open events.
        val button = hub.purchaseManager.getPurchaseButton(true, PurchaseSource.DETAILS)
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.purchase_pro_title), button.title.toString())
        button.onClick(View(RuntimeEnvironment.getApplication()))
        val started = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(PurchaseProActivity::class.java.name, started.component?.className)
        assertTrue(hub.analytics.events.containsAll(listOf("pro_activity_open", "pro_activity_open_from_details")))
    }

    @Test
    fun aPurchaseFlowWithoutPlayFailsAndGivesNoPro() {
        val hub = connected()
        FakeBillingService.addSkuDetails(SkuDetails("""{"productId":"$iap","type":"inapp"}"""))
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        var error: BRException? = null
        // The purchase calls are made inside a coroutine launched on the hub.
        hub.launch {
            val details = hub.purchaseManager.querySkuDetails(listOf(iap), false).single()
            // The flow ends in a BRException; the catch stores it so the poll below can finish.
            try { hub.purchaseManager.launchPurchaseFlow(activity, details) } catch (e: BRException) { error = e }
        }
        assertTrue(TestHub.idleUntil { error != null })
        assertFalse(hub.purchaseManager.purchaseFlags.isPro)
    }

    @Test
    fun switchingTheSubscriptionPeriodStartsAFlowForTheOtherPeriod() {
        val hub = connected()
        FakeBillingService.addSkuDetails(SkuDetails("""{"productId":"7.sub.pro.yearly","type":"subs"}"""))
        // A monthly subscription row gives the period switch something to switch from.
        hub.database.purchaseDao().insert(listOf(PurchaseEntry("m", "5.sub.pro.monthly", 1, "GPA.1", null, 0x3)))
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        // The stand-in's flow answers BILLING_UNAVAILABLE (3), which the manager reports.
        fun flowStarted() = ShadowLog.getLogsForTag("ErrorLog").any { "Response code 3" in it.msg }
        // With block_subscription_change true, no flow starts; after it is set to false, one does.
        hub.context.getSharedPreferences("save_system", 0).edit().putBoolean("block_subscription_change", true).commit()
        hub.purchaseManager.tryChangeSubscriptionPeriod(hub, activity)
        TestHub.settle()
        assertFalse(flowStarted())
        hub.context.getSharedPreferences("save_system", 0).edit().putBoolean("block_subscription_change", false).commit()
        hub.purchaseManager.tryChangeSubscriptionPeriod(hub, activity)
        assertTrue(TestHub.idleUntil { flowStarted() })
    }

    @Test
    fun openSubscriptionsShowsPlaysSubscriptionPage() {
        // Expected to open Play's subscription page with an ACTION_VIEW intent.
        connected().purchaseManager.openSubscriptions()
        val started = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, started.action)
        assertEquals("https://play.google.com/store/account/subscriptions", started.dataString)
    }

    @Test
    fun restoreAddsHistoryEntriesButTheyGiveNoProWithoutAToken() {
        val hub = connected()
        val app = RuntimeEnvironment.getApplication()
        // With no history, restoring shows the "no purchases restored" toast.
        hub.purchaseManager.restorePurchasesAndShowUserResult()
        assertTrue(TestHub.idleUntil { ShadowToast.getTextOfLatestToast() != null })
        assertEquals(app.getString(R.string.error_no_purchases_restored), ShadowToast.getTextOfLatestToast())
        // One in-app history record with token "old" gives something to restore.
        FakeBillingService.addHistoryRecord(SkuType.INAPP, PurchaseHistoryRecord(
            """{"productId":"$iap","purchaseTime":5,"purchaseToken":"old"}""", "s"))
        hub.purchaseManager.restorePurchasesAndShowUserResult()
        assertTrue(TestHub.idleUntil { ShadowToast.getTextOfLatestToast() == app.getString(R.string.purchases_restored) })
        val entry = hub.database.purchaseDao().getAll().single()
        // `flags and 15` keeps the low four bits; all four are expected to be set.
        assertEquals("old" to 15, entry.purchaseToken to (entry.flags and 15))
        // A restored entry has no server token, so pro stays off.
        assertFalse(hub.purchaseManager.purchaseFlags.isPro)
    }

    @Test
    fun theProPromotionShowsOnlyToFreeUsersWhoHaveNotOpenedIt() {
        // Saved settings turn the home promotion on with a promotion subscription sku.
        val hub = connected(mapOf("show_pro_promotion_in_home" to true, "promotion_enabled" to true,
            "promotion_sku_sub" to "8.sub.pro.yearly"))
        val pm = hub.purchaseManager
        assertNotNull(pm.getPromoBanner())
        assertTrue(pm.shouldShow(common.NotificationType.PRO_PROMOTION))
        assertFalse(pm.shouldShow(common.NotificationType.PURCHASE_FAILED))
        // Once onboarding flag 4 is set, the promotion notice is no longer shown.
        hub.onboardingFlags.setFlag(4L)
        assertFalse(pm.shouldShow(common.NotificationType.PRO_PROMOTION))
    }

    @Test
    fun ignoreInvalidPurchasesMarksOnlyTheInvalidOnes() {
        val hub = connected()
        val dao = hub.database.purchaseDao()
        // Both rows have flags 0x3 and no token; they differ in order id ("GPA.1" versus empty).
        dao.insert(listOf(PurchaseEntry("good", iap, 1, "GPA.1", null, 0x3), PurchaseEntry("bad", iap, 2, "", null, 0x3)))
        // ignorePurchases(true) marks only "bad"; ignorePurchases(false) then marks every row.
        hub.purchaseManager.ignorePurchases(true)
        assertTrue(TestHub.idleUntil { dao.getAll().any { it.isIgnored } })
        assertEquals(listOf("bad"), dao.getAll().filter { it.isIgnored }.map { it.purchaseToken })
        hub.purchaseManager.ignorePurchases(false)
        assertTrue(TestHub.idleUntil { dao.getAll().all { it.isIgnored } })
    }

    @Test
    fun skuRules() {
        val pm = connected().purchaseManager
        // Only "pro" skus parse as a pro product. Trial days are 7 for "7.sub.pro.yearly", 0 for
        // the monthly sku, and null for "9…" and "x…".
        assertEquals(ProProductType.PRO_SUB, pm.parseProSku("5.sub.pro.monthly"))
        assertEquals(null, pm.parseProSku("5.sub.other.monthly"))
        assertEquals(BillingPeriod.LIFETIME, pm.getBillingPeriod(iap))
        assertEquals("subs", pm.getSkuType("7.sub.pro.yearly"))
        assertEquals(listOf(7, 0, null, null), listOf("7.sub.pro.yearly", "5.sub.pro.monthly", "9.sub.pro.yearly", "x.sub.pro.yearly").map { pm.freeTrialDays(it) })
    }

    @Test
    fun fetchPurchaseInfoMapsServerAnswersToErrorCodes() {
        var answer = 200 to """{"isFreeTrial":true}"""
        // Not in use{}, so it is closed explicitly at the end.
        val server = LocalServer { _, _ -> answer }
        val hub = connected(mapOf("purchase_info_url" to server.url("/info")))
        val key = PurchaseEntry("t", "7.sub.pro.yearly", 1, "GPA.1", null, 0x41)
        // Returns -1 when the call succeeds, otherwise the PVException's error code.
        fun code() = try { hub.purchaseManager.fetchPurchaseInfo(hub.json, hub.httpClient, key); -1 } catch (e: PVException) { e.errorCode }
        assertTrue(hub.purchaseManager.fetchPurchaseInfo(hub.json, hub.httpClient, key).isFreeTrial)
        // The request body names the entry's sku.
        assertTrue(server.requests.single().contains("\"sku\":\"7.sub.pro.yearly\""))
        answer = 404 to ""
        // 404 gives error code 1; 500 and a 200 with a body that is not JSON both give 3.
        assertEquals(1, code())
        answer = 500 to ""
        assertEquals(3, code())
        answer = 200 to "not json"
        assertEquals(3, code())
        // Rewrites purchase_info_url in save_system to loopback port 1 instead of the server; that
        // case gives 0.
        hub.context.getSharedPreferences("save_system", 0).edit().putString("purchase_info_url", "http://127.0.0.1:1/").commit()
        assertEquals(0, code())
        server.close()
    }
}
