package dralalio.launcher.lock_screen

import android.accessibilityservice.AccessibilityService
import dralalio.launcher.core.LauncherApplication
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
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers

/** J16: the Pro lock-screen action and the accessibility service it locks through. */
@RunWith(RobolectricTestRunner::class)
class LockScreenManagerTest {
    private val hub = LauncherApplication.getOrCreateInstance(RuntimeEnvironment.getApplication())
    private val controller = Robolectric.buildService(LockScreenService::class.java).create()
    private val service = controller.get()

    private fun connect() = ReflectionHelpers.callInstanceMethod<Unit>(service, "onServiceConnected")

    @After fun tearDown() {
        controller.destroy()
        hub.preferences.edit().remove(ACTION_ENABLED).commit()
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
        hub.preferences.edit().putBoolean(ACTION_ENABLED, true).commit()
        connect()
        val manager = LockScreenManager(hub, hub.purchaseManager)
        assertFalse(manager.tryLock())
        assertTrue(shadowOf(service).globalActionsPerformed.isEmpty())
        hub.preferences.unregisterOnSharedPreferenceChangeListener(manager)
    }

    private companion object {
        const val ACTION_ENABLED = "dralalio.launcher.key.LOCK_SCREEN_ACTION_ENABLED"
    }
}
