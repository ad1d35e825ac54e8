/*
 * Tests that the lock-screen accessibility service registers itself when connected, performs the
 * lock global action and clears its instance on destroy. It also tests that a double tap on empty
 * home-list space locks only once a Pro purchase is recognised. The service is created by
 * Robolectric for each test and connected by calling onServiceConnected through reflection. The
 * home activity comes from LauncherStart and the shared preferences, dialogs and purchases from
 * TestHub. The Pro test runs a local login server whose token matches a fake purchase and waits
 * until the purchase manager sees it. It then changes preferences between double taps to steer
 * which path the action takes.
 */
package dralalio.launcher.lock_screen

import android.accessibilityservice.AccessibilityService
import android.os.SystemClock
import android.view.MotionEvent
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.android.billingclient.api.BillingClient.SkuType
import com.android.billingclient.api.FakeBillingService
import com.android.billingclient.api.Purchase
import dralalio.launcher.R
import dralalio.launcher.core.LauncherContext
import dralalio.launcher.purchase.LocalServer
import dralalio.launcher.purchase.TestHub
import dralalio.launcher.ui.HomeActivity
import dralalio.launcher.ui.LauncherStart
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers

/** The Pro lock-screen action, run by a double tap on the home screen, and the accessibility service it locks through. */
@RunWith(RobolectricTestRunner::class)
class LockScreenManagerTest {
    /**
     * JUnit makes a new test instance for each method, so each test gets its own created service;
     * tearDown destroys it.
     */
    private val controller = Robolectric.buildService(LockScreenService::class.java).create()
    private val service = controller.get()

    /**
     * The first test shows that this call is what makes the service reachable through
     * LockScreenService.getInstance().
     */
    private fun connect() = ReflectionHelpers.callInstanceMethod<Unit>(service, "onServiceConnected")

    /**
     * Stores true under the launcher key prefix, so "LOCK_SCREEN_ACTION_ENABLED" becomes
     * dralalio.launcher.key.LOCK_SCREEN_ACTION_ENABLED. Commit writes at once, so the next double
     * tap already reads it.
     */
    private fun setPref(hub: LauncherContext, key: String) =
        hub.preferences.edit().putBoolean("dralalio.launcher.key.$key", true).commit()

    /** Taps twice where no row of the home list lies. */
    private fun doubleTap(home: HomeActivity) {
        val list = home.findViewById<RecyclerView>(R.id.recycler_view)
        val x = list.width / 2f
        // Two pixels above the list's bottom edge at its horizontal centre; with one app row this
        // spot is empty, which the assertion checks so the taps land on the background and not on
        // an app.
        val y = list.height - 2f
        assertNull(list.findChildViewUnder(x, y))
        val t = SystemClock.uptimeMillis()
        // Offsets from t are down at 0, up at 50, down at 150 and up at 200 milliseconds: two
        // short taps close together, all sharing downTime t.
        for ((action, at) in listOf(MotionEvent.ACTION_DOWN to 0L, MotionEvent.ACTION_UP to 50L, MotionEvent.ACTION_DOWN to 150L, MotionEvent.ACTION_UP to 200L)) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + at, action, x, y, 0))
        }
        // Lets queued work run so the lock, or the dialog it leads to, has happened before the
        // caller asserts.
        TestHub.settle()
    }

    /**
     * Null when no confirm dialog is shown, because no title view is found then.
     */
    private fun dialogTitle(home: HomeActivity) = home.dialogRootView.findViewById<TextView>(R.id.confirm_title)?.text?.toString()

    @After fun tearDown() {
        controller.destroy()
        TestHub.shutdown()
    }

    @Test fun theConnectedServiceLocksTheScreenThroughTheGlobalAction() {
        connect()
        assertSame(service, LockScreenService.getInstance())
        assertTrue(service.lockScreen())
        assertEquals(listOf(AccessibilityService.GLOBAL_ACTION_LOCK_SCREEN), shadowOf(service).globalActionsPerformed)
        // Destroying here shows the instance is cleared; tearDown destroys the controller again
        // afterwards.
        controller.destroy()
        assertNull(LockScreenService.getInstance())
    }

    @Test fun withoutProADoubleTapOnHomeDoesNothing() {
        val hub = TestHub.create()
        val home = LauncherStart.startHome(listOf("Chat"))
        setPref(hub, "LOCK_SCREEN_ACTION_ENABLED")
        // The preference is on and the service is connected but nothing is purchased, so the tap
        // must neither lock nor open a dialog.
        connect()
        doubleTap(home)
        assertTrue(shadowOf(service).globalActionsPerformed.isEmpty())
        assertNull(dialogTitle(home))
    }

    @Test fun withProADoubleTapOnHomeLocksOrShowsWhatIsMissing() {
        val iap = "6.iap.pro.lifetime"
        // The login endpoint answers every request with 200 and a sign-in token built from the
        // same product id and purchase token as the fake purchase below.
        LocalServer { _, _ -> 200 to """{"signInToken":"${TestHub.jwt(iap, "tok1")}"}""" }.use { server ->
            val hub = TestHub.create(mapOf("login_url" to server.url("/login")))
            FakeBillingService.addPurchase(SkuType.INAPP, Purchase(
                """{"orderId":"GPA.1","productId":"$iap","purchaseTime":1000,"purchaseToken":"tok1","acknowledged":false}""", "s"))
            // The purchase is unacknowledged when added; the test waits until the purchase manager
            // reports it as purchased.
            assertTrue(TestHub.idleUntil { hub.purchaseManager.isPurchased() })
            val home = LauncherStart.startHome(listOf("Chat"))
            setPref(hub, "LOCK_SCREEN_ACTION_ENABLED")
            connect()
            doubleTap(home)
            assertEquals(listOf(AccessibilityService.GLOBAL_ACTION_LOCK_SCREEN), shadowOf(service).globalActionsPerformed)
            // With the root workaround on, the shell is asked instead; root is refused and a dialog says what to do.
            setPref(hub, "USE_LOCK_SCREEN_WORKAROUND")
            doubleTap(home)
            // Still one recorded action, so the second tap did not lock through the accessibility
            // service.
            assertEquals(1, shadowOf(service).globalActionsPerformed.size)
            val disabled = RuntimeEnvironment.getApplication().getString(R.string.accessibility_service_disabled)
            assertEquals(disabled, dialogTitle(home))
            // The null title after settling confirms the dialog is gone.
            hub.dialogManager.dismissCurrent(false)
            TestHub.settle()
            assertNull(dialogTitle(home))
            // Without the service running and not enabled, the accessibility dialog shows.
            hub.preferences.edit().putBoolean("dralalio.launcher.key.USE_LOCK_SCREEN_WORKAROUND", false).commit()
            // With the workaround off and the service destroyed there is nothing to lock through,
            // so the same disabled dialog appears.
            controller.destroy()
            doubleTap(home)
            assertEquals(disabled, dialogTitle(home))
        }
    }
}
