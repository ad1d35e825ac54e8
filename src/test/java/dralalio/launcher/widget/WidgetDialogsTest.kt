/*
 * Opens each widget dialog, either from WidgetDialogs or from HomeWidget.onRemove, over a started
 * home activity. It taps the dialog's buttons through tapDialogButton, then checks the preference,
 * the widget's alignment or the widget store. Widgets come from WidgetEntityCreator with id 3.
 */
package dralalio.launcher.widget

import android.widget.ImageView
import dralalio.launcher.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The widget option dialogs and the remove-widget confirmation, tapped in the home activity. */
@RunWith(RobolectricTestRunner::class)
class WidgetDialogsTest {
    private lateinit var hub: dralalio.launcher.core.LauncherContext

    @org.junit.Before
    fun setUp() {
        hub = freshHub()
    }

    @Test
    fun replaceClockDialogTogglesTheSetting() {
        val home = startHome()
        WidgetDialogs.showReplaceClockDialog(hub)
        // The content button reads Enable, and tapping it writes the SWAP_CLOCK_WITH_WIDGET
        // preference as true.
        assertEquals("Enable", tapDialogButton(home, R.id.confirm_content_button))
        assertTrue(hub.preferences.getBoolean("dralalio.launcher.key.SWAP_CLOCK_WITH_WIDGET", false))
    }

    @Test
    fun fillScreenDialogShowsItsTutorialAndSwitchesTheAlignment() {
        val home = startHome()
        val widget = HomeWidget(hub, WidgetEntityCreator(hub).createWidget(provider("com.example.alpha", "A1"), 3, 0, 0))
        WidgetDialogs.showFillScreenDialog(hub, widget)
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle()
        assertNotNull(home.findViewById<ImageView>(R.id.widget_replace_clock_tutorial_image_view)?.drawable)
        assertEquals("Enable", tapDialogButton(home, R.id.confirm_content_button))
        // The alignment on the object changes at once. The stored row is awaited because its
        // update lands only after the tap.
        assertEquals(1, widget.alignment)
        idleUntil { hub.database.widgetStore.getWidgets().single().alignment == 1 }
    }

    @Test
    fun removingAWidgetAsksThenDropsItsRow() {
        val home = startHome()
        val widget = HomeWidget(hub, WidgetEntityCreator(hub).createWidget(provider("com.example.alpha", "A1"), 3, 0, 0))
        // onRemove opens the confirmation; the test confirms it and waits for the store to empty.
        widget.onRemove(hub)
        tapDialogButton(home, R.id.confirm_positive_button)
        idleUntil { hub.database.widgetStore.getWidgets().isEmpty() }
    }
}
