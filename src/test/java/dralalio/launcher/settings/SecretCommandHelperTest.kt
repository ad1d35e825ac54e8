/*
 * Tests the slash commands of the home search bar through SecretCommandHelper. JUnit makes a new
 * instance for each test, so every test gets its own TestHub and HomeActivity from the field
 * initializers, and tearDown shuts the hub down afterwards. Commands run in two ways. They can be
 * called directly through runCommand, whose Boolean tells whether the text was recognized as a
 * command. They can also be typed into the toolbar field and sent with the IME search action,
 * where an unrecognized slash command falls through to a web search. Effects are checked on the
 * hub's preferences, state holder, density helper, views and toasts.
 */
package dralalio.launcher.settings

import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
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
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** The '/' commands of the home search bar, run as SearchBarController runs them. */
@RunWith(RobolectricTestRunner::class)
class SecretCommandHelperTest {
    /**
     * Field initializers run in order, so the hub exists before the activity below is built.
     */
    private val hub = TestHub.create()
    private val activity = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
    /**
     * Built on the same activity and hub that the assertions inspect, so a command's effects show
     * up in those views and preferences.
     */
    private val commands = SecretCommandHelper(activity, hub)

    @After
    fun tearDown() = TestHub.shutdown()

    @Test
    fun aCommandTakesEffectWhateverItsCaseAndSpacing() {
        // Records each value the state holder's listener receives. The expected [false] below
        // means the command causes exactly one commit, carrying false.
        val commits = mutableListOf<Boolean>()
        hub.stateHolder.addListener(HomeStateHolder.Listener { commits += it })
        // Mixed case and a space still match the command written as "legacycalendar" in the
        // search-bar test, so runCommand matches regardless of case and spacing.
        assertTrue(commands.runCommand("Legacy Calendar"))
        assertTrue(hub.preferences.getBoolean("dralalio.launcher.key.CALENDAR_OPEN_DIRECTLY", false))
        assertEquals(listOf(false), commits)
        assertEquals("💡", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun theSearchBarRunsASlashCommandAndSearchesForAnythingElse() {
        hub.navigator().openSearch()
        val field = activity.rootLayout.findViewById<EditText>(R.id.toolbar_text)
        // The leading slash sends the text to the command helper instead of a search, so no
        // activity is started.
        field.setText("/legacycalendar")
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        assertTrue(hub.preferences.getBoolean("dralalio.launcher.key.CALENDAR_OPEN_DIRECTLY", false))
        assertNull(shadowOf(activity).nextStartedActivity)

        // An unknown command after the slash falls back to an ACTION_WEB_SEARCH intent.
        field.setText("/nosuchcommand")
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        assertEquals(Intent.ACTION_WEB_SEARCH, shadowOf(activity).nextStartedActivity.action)
    }

    @Test
    fun theLauncherPromptToggleIsSaved() {
        // The command must both change the in-memory prompt state and write the preference; each
        // is checked separately.
        assertTrue(commands.runCommand("suppresssetlauncherprompt"))
        assertTrue(hub.launcherPrompt.suppressed)
        assertTrue(hub.preferences.getBoolean("dralalio.launcher.key.SUPPRESS_SET_LAUNCHER_PROMPT", false))
    }

    @Test
    fun resizeTakesAPositionAndAHeight() {
        // "resize.3.120" gives position 3 and height 120.
        assertTrue(commands.runCommand("resize.3.120"))
        assertEquals(3, hub.densityHelper.position)
        // A non-numeric position, or a missing height, makes runCommand return false and leaves
        // the position at 3 from the first call.
        assertFalse(commands.runCommand("resize.x.120"))
        assertFalse(commands.runCommand("resize.4"))
        assertEquals(3, hub.densityHelper.position)
    }

    @Test
    fun screenshotTogglesTheCaptureButtonOnTheHomeScreen() {
        // Run twice: the first call adds the view with id screenshot_listener to the home layout,
        // and the second removes it again.
        assertTrue(commands.runCommand("screenshot"))
        assertNotNull(activity.rootLayout.findViewById<View>(R.id.screenshot_listener))
        assertTrue(commands.runCommand("screenshot"))
        assertNull(activity.rootLayout.findViewById<View>(R.id.screenshot_listener))
    }

    @Test
    fun rateShowsTheRatingDialogAgainAndItsButtonOpensTheStore() {
        // The second run checks that the dialog can be shown again. The looper is then idled so
        // the dialog's button exists before it is clicked.
        assertTrue(commands.runCommand("rate"))
        assertTrue(commands.runCommand("rate"))
        shadowOf(Looper.getMainLooper()).idle()
        activity.findViewById<View>(R.id.confirm_positive_button).performClick()
        assertEquals("market://details?id=${activity.packageName}", shadowOf(activity.application).nextStartedActivity.dataString)
    }

    @Test
    fun everyOtherCommandIsFoundAndRunsWithoutFailing() {
        // Each command must return true without throwing. Exceptions are printed and counted as
        // failures, and the looper is idled inside runCatching so that posted work can fail too.
        // The assertion then names every failing command at once instead of stopping at the first.
        val failed = listOf("order", "ordernumber", "ordernumbers", "receipt", "receipts", "orders", "purchase",
            "purchases", "restore", "restorepurchases", "clearlocation", "pro0", "mydeviceisrooted",
            "ignoreallpurchases", "ignoreinvalidpurchases", "clearpurchases", "refreshpurchases", "2020",
            "onboarding", "dumpusage", "usagedump", "demo", "roundicons", "roundicon", "ba", "reiniticons",
            "notifications", "notification", "reinitnotifications", "bundlecharacters", "dumpne",
            "ibims1toolbar", "analyticsid", "installationtoken", "legacyshortcuts", "resizex.50.l",
        ).filter { command ->
            runCatching { commands.runCommand(command).also { shadowOf(Looper.getMainLooper()).idle() } }
                .onFailure { it.printStackTrace() }.getOrDefault(false).not()
        }
        assertEquals(emptyList<String>(), failed)
    }

    @Test
    fun anUnknownCommandIsLeftToTheSearch() {
        // "folder" is refused as well. False with no toast means the text is left to the search.
        assertFalse(commands.runCommand("nosuchcommand"))
        assertFalse(commands.runCommand("folder"))
        assertNull(ShadowToast.getLatestToast())
    }
}
