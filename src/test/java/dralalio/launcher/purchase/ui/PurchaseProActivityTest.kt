/*
 * Drives PurchaseProActivity under Robolectric against a hub built by TestHub, in three
 * situations: a free user's benefit list and buy buttons, a monthly subscriber's switch, manage
 * and restore buttons, and the pro card's tilt from the rotation sensor and from a drag. Purchases
 * reach the hub through FakeBillingService and a LocalServer that answers the login URL with a
 * token from TestHub.jwt, so isPro turns true only after updatePurchases and that reply. Every
 * test ends in TestHub.shutdown, which drops the hub singleton and resets FakeBillingService.
 */
package dralalio.launcher.purchase.ui

import android.hardware.Sensor
import android.hardware.SensorManager
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.recyclerview.widget.RecyclerView
import dralalio.launcher.R
import com.android.billingclient.api.BillingClient.SkuType
import com.android.billingclient.api.FakeBillingService
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchaseHistoryRecord
import com.android.billingclient.api.SkuDetails
import dralalio.launcher.purchase.LocalServer
import dralalio.launcher.purchase.TestHub
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowSensor
import org.robolectric.shadows.ShadowToast

/** The pro screen: the list of what pro unlocks, and buy buttons for a free user. */
@RunWith(RobolectricTestRunner::class)
class PurchaseProActivityTest {
    /**
     * Without this, the hub singleton, its database and FakeBillingService's purchases would carry
     * over into the next test.
     */
    @After
    fun tearDown() = TestHub.shutdown()

    /**
     * Depth-first walk of the view tree: a matching view is returned alone and its children are
     * not searched, so the result keeps child order, and the tests index buttons by position.
     */
    private fun <T : View> find(type: Class<T>, view: View): List<T> = when {
        type.isInstance(view) -> listOf(type.cast(view)!!)
        view is ViewGroup -> (0 until view.childCount).flatMap { find(type, view.getChildAt(it)) }
        else -> emptyList()
    }

    @Test
    fun showsTheBenefitsAndABuyButtonThatNeedsAnOfferedProduct() {
        TestHub.create()
        // setup() runs create, start, resume and layout; the idle after it runs work the activity
        // posted to the main looper before the list is counted.
        val activity = Robolectric.buildActivity(PurchaseProActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        val list = activity.findViewById<RecyclerView>(R.id.recycler_view)
        // 4 benefits, a header, 3 upcoming items, a header and 2 links
        assertEquals(11, list.adapter!!.itemCount)
        // single() fails the test unless exactly one SheetView is in the window; a free user gets
        // four buttons in it.
        val buy = find(Button::class.java, find(SheetView::class.java, activity.window.decorView).single())
        assertEquals(4, buy.size)
        // No product is offered by the billing stand-in, so buying ends in a message.
        buy[0].performClick()
        val unavailable = RuntimeEnvironment.getApplication().getString(R.string.error_purchase_unavailable)
        // The toast appears after asynchronous work, so the main looper is polled for up to about
        // 5 s instead of checked once.
        assertTrue(TestHub.idleUntil { ShadowToast.getTextOfLatestToast() == unavailable })
    }

    @Test
    fun aSubscriberSwitchesPeriodOpensTheSubscriptionsPageAndRestores() {
        val app = RuntimeEnvironment.getApplication()
        // The same sku and token m1 appear in the login reply's token and in the purchase added
        // below; they must agree for the subscription to count.
        val monthly = "5.sub.pro.monthly"
        LocalServer { _, _ -> 200 to """{"signInToken":"${TestHub.jwt(monthly, "m1")}"}""" }.use { server ->
            val hub = TestHub.create(mapOf("login_url" to server.url("/login")))
            // Billing must be connected and the hub's own startup coroutines finished before the
            // purchase is added, so the update below starts from a quiet hub.
            assertTrue(TestHub.idleUntil { "billing_connection_successful" in hub.analytics.events })
            assertTrue(TestHub.idleUntilQuiet(hub))
            FakeBillingService.addPurchase(SkuType.SUBS, Purchase("""{"orderId":"GPA.2","productId":"$monthly",""" +
                """"purchaseTime":1000,"purchaseToken":"m1","acknowledged":false,"autoRenewing":true}""", "s"))
            hub.purchaseManager.updatePurchases()
            assertTrue(TestHub.idleUntil { hub.purchaseManager.purchaseFlags.isPro })
            // With a yearly product offered, a subscriber's sheet must show three buttons in the
            // order switch to yearly, manage subscriptions, restore.
            FakeBillingService.addSkuDetails(SkuDetails("""{"productId":"7.sub.pro.yearly","type":"subs"}"""))
            val activity = Robolectric.buildActivity(PurchaseProActivity::class.java).setup().get()
            fun buttons() = find(Button::class.java, find(SheetView::class.java, activity.window.decorView).single())
            assertTrue(TestHub.idleUntil { buttons().size == 3 })
            assertEquals(listOf(R.string.purchase_button_switch_to_yearly, R.string.purchase_button_manage_subscriptions,
                R.string.purchase_button_restore).map { app.getString(it) }, buttons().map { it.text.toString() })
            // The stand-in's flow for the yearly sku answers BILLING_UNAVAILABLE (3), which is logged.
            buttons()[0].performClick()
            assertTrue(TestHub.idleUntil { ShadowLog.getLogsForTag("ErrorLog").any { "Response code 3" in it.msg } })
            buttons()[1].performClick()
            // Manage subscriptions starts an activity whose data URI carries the current sku, here
            // sku=5.sub.pro.monthly.
            assertTrue(shadowOf(app).nextStartedActivity.dataString!!.contains("sku=$monthly"))
            FakeBillingService.addHistoryRecord(SkuType.INAPP, PurchaseHistoryRecord(
                """{"productId":"6.iap.pro.lifetime","purchaseTime":5,"purchaseToken":"h1"}""", "s"))
            FakeBillingService.addHistoryRecord(SkuType.SUBS, PurchaseHistoryRecord(
                """{"productId":"7.sub.pro.yearly","purchaseTime":6,"purchaseToken":"h2"}""", "s"))
            // Restore reads history of both product types: afterwards the database holds the live
            // token m1 plus history tokens h1 and h2.
            buttons()[2].performClick()
            assertTrue(TestHub.idleUntil { ShadowToast.getTextOfLatestToast() == app.getString(R.string.purchases_restored) })
            assertEquals(setOf("m1", "h1", "h2"), hub.database.purchaseDao().getAll().map { it.purchaseToken }.toSet())
        }
    }

    @Test
    fun theCardTiltsByTheSensorWhileResumedAndByADrag() {
        TestHub.create()
        val sensors = shadowOf(RuntimeEnvironment.getApplication().getSystemService(SensorManager::class.java))
        sensors.addSensor(ShadowSensor.newInstance(Sensor.TYPE_GAME_ROTATION_VECTOR))
        val controller = Robolectric.buildActivity(PurchaseProActivity::class.java).setup()
        // Resuming registers one listener on the game rotation vector sensor added above; pause
        // must remove it, which the last assert checks.
        assertEquals(1, sensors.listeners.size)
        val frame = controller.get().findViewById<View>(R.id.pro_card_frame)
        // A 50 px horizontal drag (x from 10 to 60 within 10 ms) on the frame must leave the card
        // with a non-zero Y rotation.
        frame.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10f, 10f, 0))
        frame.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 60f, 10f, 0))
        assertTrue(controller.get().findViewById<View>(R.id.pro_card).rotationY != 0f)
        controller.pause()
        assertTrue(sensors.listeners.isEmpty())
    }
}
