/*
 * Robolectric tests that drive the hub's dialog manager against a real HomeActivity, and in one
 * case a SettingsActivity, then read the shown views back from the activity's dialogRootView. Each
 * test asks for a dialog through show or showChoice and runs the main looper with idle so posted
 * UI work has happened. It then checks the views, the manager's hasDialog flag and the recorded
 * handler calls. The fields are built per test instance, so every test gets a fresh hub and a
 * set-up home screen, and tearDown shuts the hub down afterwards.
 */
package dralalio.launcher.dialog

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import dralalio.launcher.R
import dralalio.launcher.purchase.TestHub
import dralalio.launcher.settings.SettingsActivity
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
import java.time.Duration

/** Dialogs shown through the hub's DialogManager on the home screen, and the builder's rules. */
@RunWith(RobolectricTestRunner::class)
class DialogManagerTest {
    /**
     * Declared before the controller, and Kotlin runs property initializers top to bottom, so the
     * hub exists before HomeActivity is built and set up.
     */
    private val hub = TestHub.create()
    /**
     * setup() takes the activity through create, start and resume, so the home screen is in front
     * when a test begins.
     */
    private val controller = Robolectric.buildActivity(HomeActivity::class.java).setup()
    private val home = controller.get()

    @After
    fun tearDown() = TestHub.shutdown()

    /**
     * Runs every main-looper task due within one second of simulated time, so delayed or posted
     * work such as showing or removing a dialog is done before the next assert.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))

    /**
     * The title "Title" is always set before the caller's block, because a DialogConfig without a
     * title throws (see the last builder test); the block may still replace it.
     */
    private fun show(cancelable: Boolean = true, block: DialogConfig.DialogBuilder.() -> Unit) {
        hub.dialogManager.showDialog(cancelable) { setTitle("Title"); block() }
        idle()
    }

    /**
     * Returns null once the dialog's views have left the root view, which the tests use as the
     * sign that a dialog closed.
     */
    private fun view(id: Int): TextView? = home.dialogRootView.findViewById(id)

    @Test
    fun aShownDialogAppearsOnTheHomeScreenAndBackClosesIt() {
        show { setMessage("Body") }
        assertEquals("Title", view(R.id.confirm_title)!!.text.toString())
        assertEquals("Body", view(R.id.confirm_message)!!.text.toString())

        // Back closes a cancelable dialog and is used up by it, so the activity is not finishing
        // afterwards.
        home.onBackPressed()
        idle()
        assertNull(view(R.id.confirm_title))
        assertFalse(hub.dialogManager.hasDialog)
        assertFalse(home.isFinishing)
    }

    @Test
    fun backLeavesANonCancelableDialogTheHomeKeyClosesIt() {
        // Even an empty block gets the default title, so the title view marks whether the dialog
        // is still there.
        show(cancelable = false) {}
        home.onBackPressed()
        idle()
        assertNotNull(view(R.id.confirm_title))

        // A MAIN intent with the HOME category delivered to the running activity acts like the
        // home key, and it closes the dialog that back left open.
        controller.newIntent(Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME))
        idle()
        assertNull(view(R.id.confirm_title))
    }

    @Test
    fun aDialogAskedForWhileTheHomeScreenIsAwayShowsWhenItComesBack() {
        // The home screen is stopped before the request, so the dialog is held and only drawn
        // after start and resume.
        controller.pause().stop()
        show {}
        assertNull(view(R.id.confirm_title))
        controller.start().resume()
        idle()
        assertEquals("Title", view(R.id.confirm_title)!!.text.toString())
    }

    @Test
    fun aDialogStaysWithTheScreenThatShowedItFirst() {
        controller.pause().stop()
        // Settings is set up while home is stopped, so it takes the dialog; after home resumes,
        // the dialog does not move there.
        val settings = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
        show {}
        assertNotNull(settings.dialogRootView.findViewById<View>(R.id.confirm_title))
        controller.start().resume()
        idle()
        assertNull(view(R.id.confirm_title))
    }

    @Test
    fun aMainActionAndACancelButtonBothShowAndRunTheirOwnHandler() {
        val taps = mutableListOf<String>()
        show {
            setPositive(R.string.font_apply) { _, _ -> taps += "apply" }
            setCancelButton { _, _ -> taps += "cancel" }
        }
        // The main action's text sits on confirm_content_button and the cancel text on
        // confirm_positive_button, so texts[1] below is the cancel button; tapping it runs only
        // the cancel handler and closes the dialog.
        val texts = listOf(R.id.confirm_content_button, R.id.confirm_positive_button).map { view(it)!! }
        assertEquals(listOf(home.getString(R.string.font_apply), home.getString(R.string.button_cancel)),
            texts.map { it.text.toString() })
        texts[1].performClick()
        idle()
        assertEquals(listOf("cancel"), taps)
        assertNull(view(R.id.confirm_title))
    }

    @Test
    fun aDialogDraggedDownIsDismissed() {
        show { setMessage("Body") }
        val card = home.dialogRootView.findViewById<View>(R.id.dialog)
        // getLocationInWindow fills at with the card's x and y in window coordinates; y is then
        // the card's vertical middle.
        val at = IntArray(2).also { card.getLocationInWindow(it) }
        val y = at[1] + card.height / 2f
        // Events go to the root view in window coordinates, matching getLocationInWindow, so
        // normal dispatch finds whichever view handles the drag.
        fun touch(action: Int, dy: Float) = card.rootView.dispatchTouchEvent(
            android.view.MotionEvent.obtain(0, 0, action, at[0] + 10f, y + dy, 0))
        // Down, moves of 100 and 300 px, then up at 300 px: a 300 px downward drag that must
        // dismiss the card and clear hasDialog.
        touch(android.view.MotionEvent.ACTION_DOWN, 0f)
        touch(android.view.MotionEvent.ACTION_MOVE, 100f)
        touch(android.view.MotionEvent.ACTION_MOVE, 300f)
        touch(android.view.MotionEvent.ACTION_UP, 300f)
        idle()
        assertNull(view(R.id.confirm_title))
        assertFalse(hub.dialogManager.hasDialog)
    }

    @Test
    fun aContentLayoutIsShownAndBoundByItsBinder() {
        var bound: View? = null
        // The binder receives the inflated content view; the identity check proves that this same
        // view is the one placed in the dialog root.
        show { setContentLayout(R.layout.dialog_sheet_tile) { _, content -> bound = content } }
        assertNotNull(bound)
        assertTrue(home.dialogRootView.findViewById<View>(R.id.tile_title) === bound!!.findViewById(R.id.tile_title))
    }

    @Test(expected = IllegalStateException::class)
    fun aDialogWithoutTitleIsRefused() {
        // The constructor is called directly with no title, which the test expects to throw
        // IllegalStateException.
        DialogConfig(home, true) { setMessage("No title") }
    }

    /** The option list with options a and b and a switch s; answers the sheet and its rows. */
    private fun showChoice(dismissOnPick: Boolean, onSelected: (Collection<String>) -> Unit): Pair<View, RecyclerView> {
        // Two options and a switch, with a preselected; dismissOnPick decides whether tapping an
        // option closes the sheet and reports at once.
        hub.dialogManager.show(DialogControls<String>(hub) {
            setTitle(R.string.icon_shape)
            setSummary(R.string.icon_shape_notice)
            dismissOnSelect = dismissOnPick
            addOption("a", "Circle", "", { null })
            addOption("b", "Square", "", { null })
            addSwitch("s", R.string.icon_shape_reshape_toggle_title, R.string.icon_shape_reshape_toggle_summary, false)
            setSelected("a")
            setOnSelected(onSelected)
        })
        idle()
        // The sheet is taken to be the root view's last child, the one added most recently.
        val sheet = home.dialogRootView.let { it.getChildAt(it.childCount - 1) }
        return sheet to sheet.findViewById(R.id.recycler_view)
    }

    @Test
    fun aSelectionListShowsItsSummaryAndReportsThePickedOption() {
        var picked: List<String>? = null
        val (sheet, rows) = showChoice(true) { picked = it.toList() }
        assertEquals(home.getString(R.string.icon_shape_notice), sheet.findViewById<TextView>(R.id.summary_text_view).text.toString())
        // Row 1 is option b; with dismissOnPick true the tap reports ["b"] and closes the sheet,
        // so its summary view is gone.
        rows.getChildAt(1).performClick()
        idle()
        assertEquals(listOf("b"), picked)
        assertNull(view(R.id.summary_text_view))
    }

    @Test
    fun aSwitchIsKeptBesideThePickedOptionAndBackReportsBoth() {
        var picked: List<String>? = null
        val rows = showChoice(false) { picked = it.toList() }.second
        // With dismissOnPick false, taps only change the selection: b replaces a, the switch s is
        // kept beside it, and nothing is reported until back, which reports ["s", "b"].
        rows.getChildAt(2).performClick()
        rows.getChildAt(1).performClick()
        idle()
        assertNull(picked)
        home.onBackPressed()
        idle()
        assertEquals(listOf("s", "b"), picked)
    }
}
