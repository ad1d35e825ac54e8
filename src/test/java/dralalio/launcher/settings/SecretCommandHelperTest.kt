package dralalio.launcher.settings

import android.view.View
import dralalio.launcher.R
import dralalio.launcher.core.HomeStateHolder
import dralalio.launcher.purchase.TestHub
import dralalio.launcher.ui.HomeActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

/** The '/' commands of the home search bar, run as SearchBarController runs them. */
@RunWith(RobolectricTestRunner::class)
class SecretCommandHelperTest {
    private val hub = TestHub.create()
    private val activity = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
    private val commands = SecretCommandHelper(activity, hub)

    @After
    fun tearDown() = TestHub.shutdown()

    @Test
    fun aCommandTakesEffectWhateverItsCaseAndSpacing() {
        val commits = mutableListOf<Boolean>()
        hub.stateHolder.addListener(HomeStateHolder.Listener { commits += it })
        assertTrue(commands.runCommand("Legacy Calendar"))
        assertTrue(hub.preferences.getBoolean("dralalio.launcher.key.CALENDAR_OPEN_DIRECTLY", false))
        assertEquals(listOf(false), commits)
        assertEquals("💡", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun theLauncherPromptToggleIsSaved() {
        assertTrue(commands.runCommand("suppresssetlauncherprompt"))
        assertTrue(hub.launcherPrompt.suppressed)
        assertTrue(hub.preferences.getBoolean("dralalio.launcher.key.SUPPRESS_SET_LAUNCHER_PROMPT", false))
    }

    @Test
    fun resizeTakesAPositionAndAHeight() {
        assertTrue(commands.runCommand("resize.3.120"))
        assertEquals(3, hub.shortcutStore.position)
        assertFalse(commands.runCommand("resize.x.120"))
        assertFalse(commands.runCommand("resize.4"))
        assertEquals(3, hub.shortcutStore.position)
    }

    @Test
    fun screenshotTogglesTheCaptureButtonOnTheHomeScreen() {
        assertTrue(commands.runCommand("screenshot"))
        assertNotNull(activity.rootLayout.findViewById<View>(R.id.screenshot_listener))
        assertTrue(commands.runCommand("screenshot"))
        assertNull(activity.rootLayout.findViewById<View>(R.id.screenshot_listener))
    }

    @Test
    fun anUnknownCommandIsLeftToTheSearch() {
        assertFalse(commands.runCommand("nosuchcommand"))
        assertFalse(commands.runCommand("folder"))
        assertNull(ShadowToast.getLatestToast())
    }
}
