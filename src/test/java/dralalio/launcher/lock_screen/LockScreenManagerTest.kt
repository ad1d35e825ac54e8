package dralalio.launcher.lock_screen

import android.accessibilityservice.AccessibilityService
import com.android.billingclient.api.BillingClient.SkuType
import com.android.billingclient.api.FakeBillingService
import com.android.billingclient.api.Purchase
import dralalio.launcher.core.LauncherContext
import dralalio.launcher.purchase.LocalServer
import dralalio.launcher.purchase.TestHub
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers

/** J16: the Pro lock-screen action and the accessibility service it locks through. */
@RunWith(RobolectricTestRunner::class)
class LockScreenManagerTest {
    private val controller = Robolectric.buildService(LockScreenService::class.java).create()
    private val service = controller.get()

    private fun connect() = ReflectionHelpers.callInstanceMethod<Unit>(service, "onServiceConnected")

    private fun lockActionOn(hub: LauncherContext) =
        hub.preferences.edit().putBoolean("dralalio.launcher.key.LOCK_SCREEN_ACTION_ENABLED", true).commit()

    @After fun tearDown() {
        controller.destroy()
        TestHub.shutdown()
    }

    @Test fun theConnectedServiceLocksTheScreenThroughTheGlobalAction() {
        connect()
        assertSame(service, LockScreenService.getInstance())
        assertTrue(service.lockScreen())
        assertEquals(listOf(AccessibilityService.GLOBAL_ACTION_LOCK_SCREEN), shadowOf(service).globalActionsPerformed)
        controller.destroy()
        assertNull(LockScreenService.getInstance())
    }

    @Test fun withoutProTheLockActionDoesNothing() {
        val hub = TestHub.create()
        lockActionOn(hub)
        connect()
        assertFalse(LockScreenManager(hub, hub.purchaseManager).tryLock())
        assertTrue(shadowOf(service).globalActionsPerformed.isEmpty())
    }

    @Test fun withProTheLockActionLocksThroughTheService() {
        val iap = "6.iap.pro.lifetime"
        LocalServer { _, _ -> 200 to """{"signInToken":"${TestHub.jwt(iap, "tok1")}"}""" }.use { server ->
            val hub = TestHub.create(mapOf("login_url" to server.url("/login")))
            FakeBillingService.addPurchase(SkuType.INAPP, Purchase(
                """{"orderId":"GPA.1","productId":"$iap","purchaseTime":1000,"purchaseToken":"tok1","acknowledged":false}""", "s"))
            assertTrue(TestHub.idleUntil { hub.purchaseManager.isPurchased() })
            lockActionOn(hub)
            connect()
            assertTrue(LockScreenManager(hub, hub.purchaseManager).tryLock())
            assertEquals(listOf(AccessibilityService.GLOBAL_ACTION_LOCK_SCREEN), shadowOf(service).globalActionsPerformed)
        }
    }
}
