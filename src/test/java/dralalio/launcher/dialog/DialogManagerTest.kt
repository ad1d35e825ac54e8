package dralalio.launcher.dialog

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import dralalio.launcher.R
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
import java.time.Duration

/** Dialogs shown through the hub's DialogManager on the home screen, and the builder's rules. */
@RunWith(RobolectricTestRunner::class)
class DialogManagerTest {
    private val hub = TestHub.create()
    private val controller = Robolectric.buildActivity(HomeActivity::class.java).setup()
    private val home = controller.get()

    @After
    fun tearDown() = TestHub.shutdown()

    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))

    private fun show(cancelable: Boolean = true, block: DialogConfig.DialogBuilder.() -> Unit) {
        hub.dialogManager.showDialog(cancelable) { setFooter("Title"); block() }
        idle()
    }

    private fun view(id: Int): TextView? = home.dialogRootView.findViewById(id)

    @Test
    fun aShownDialogAppearsOnTheHomeScreenAndBackClosesIt() {
        show { setMessage("Body") }
        assertEquals("Title", view(R.id.confirm_title)!!.text.toString())
        assertEquals("Body", view(R.id.confirm_message)!!.text.toString())

        home.onBackPressed()
        idle()
        assertNull(view(R.id.confirm_title))
        assertFalse(hub.dialogManager.hasDialog)
        assertFalse(home.isFinishing)
    }

    @Test
    fun backLeavesANonCancelableDialogTheHomeKeyClosesIt() {
        show(cancelable = false) {}
        home.onBackPressed()
        idle()
        assertNotNull(view(R.id.confirm_title))

        controller.newIntent(Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME))
        idle()
        assertNull(view(R.id.confirm_title))
    }

    @Test
    fun aDialogAskedForWhileTheHomeScreenIsAwayShowsWhenItComesBack() {
        controller.pause().stop()
        show {}
        assertNull(view(R.id.confirm_title))
        controller.start().resume()
        idle()
        assertEquals("Title", view(R.id.confirm_title)!!.text.toString())
    }

    @Test
    fun aMainActionAndACancelButtonBothShowAndRunTheirOwnHandler() {
        val taps = mutableListOf<String>()
        show {
            setPositive(R.string.font_apply) { _, _ -> taps += "apply" }
            setCancelButton { _, _ -> taps += "cancel" }
        }
        val texts = listOf(R.id.confirm_content_button, R.id.confirm_positive_button).map { view(it)!! }
        assertEquals(listOf(home.getString(R.string.font_apply), home.getString(R.string.button_cancel)),
            texts.map { it.text.toString() })
        texts[1].performClick()
        idle()
        assertEquals(listOf("cancel"), taps)
        assertNull(view(R.id.confirm_title))
    }

    @Test
    fun aContentLayoutIsShownAndBoundByItsBinder() {
        var bound: View? = null
        show { setThemeWithNeutral(R.layout.dialog_sheet_tile) { _, content -> bound = content } }
        assertNotNull(bound)
        assertTrue(home.dialogRootView.findViewById<View>(R.id.tile_title) === bound!!.findViewById(R.id.tile_title))
    }

    @Test(expected = IllegalStateException::class)
    fun aDialogWithoutTitleIsRefused() {
        DialogConfig(home, true) { setMessage("No title") }
    }

    @Test
    fun aSelectionListShowsItsSummaryAndReportsThePickedOption() {
        var picked: Collection<String>? = null
        hub.dialogManager.show(DialogControls<String>(hub) {
            setTitle(R.string.icon_shape)
            setSummary(R.string.icon_shape_notice)
            dismissOnSelect = true
            addOption("a", "Circle", "", { null })
            addOption("b", "Square", "", { null })
            setSelected("a")
            setOnSelected { picked = it.toList() }
        })
        idle()
        assertEquals(home.getString(R.string.icon_shape_notice), view(R.id.summary_text_view)!!.text.toString())
        val sheet = home.dialogRootView.let { it.getChildAt(it.childCount - 1) }
        sheet.findViewById<RecyclerView>(R.id.recycler_view).getChildAt(1).performClick()
        idle()
        assertEquals(listOf("b"), picked)
        assertNull(view(R.id.summary_text_view))
    }
}
