/*
 * Tests AddItemActivity using pin requests built inside the test. A dynamic proxy implements
 * IPinItemRequest: its validity comes from one field and its accept call is recorded in another.
 * The proxy is wrapped in a LauncherApps.PinItemRequest and placed in a confirm-pin intent. Each
 * test creates a TestHub, starts the activity with such an intent, clicks the positive button, and
 * checks whether the request was accepted and what was started next. Widget requests pass through
 * BindWidgetActivity, whose permission result the test feeds back by hand; acceptance then arrives
 * off the main thread.
 */
package dralalio.launcher.shortcut

import android.app.Activity
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProviderInfo
import android.content.Intent
import android.content.pm.IPinItemRequest
import android.content.pm.LauncherApps
import android.content.pm.ShortcutInfo
import android.os.Bundle
import android.widget.TextView
import dralalio.launcher.R
import dralalio.launcher.purchase.TestHub
import dralalio.launcher.ui.HomeListAdapter
import dralalio.launcher.ui.LauncherStart
import dralalio.launcher.widget.BindWidgetActivity
import dralalio.launcher.widget.PrimaryWidgetPreviewScreen
import dralalio.launcher.widget.WidgetItem
import dralalio.launcher.widget.WidgetScrollbarHolder
import dralalio.launcher.widget.provider
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.lang.reflect.Proxy

/** The "Add to home screen" card the system opens for a shortcut or widget pin request. */
@RunWith(RobolectricTestRunner::class)
class AddItemActivityTest {
    /**
     * Read by the proxy on every isValid call, so a test can make the request invalid after the
     * card has opened.
     */
    private var valid = true
    /**
     * Stays null until accept is called. A null bundle is recorded as an empty one, so acceptance
     * still shows.
     */
    private var accepted: Bundle? = null

    private fun pinIntent(widget: AppWidgetProviderInfo? = null): Intent {
        val info = ShortcutInfo.Builder(RuntimeEnvironment.getApplication(), "s1").setShortLabel("Call Mum")
            .setIntent(Intent(Intent.ACTION_VIEW)).build()
        // Any method other than the four handled here returns null.
        val inner = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(IPinItemRequest::class.java)) { _, m, args ->
            when (m.name) {
                "isValid" -> valid
                "accept" -> { accepted = (args[0] as Bundle?) ?: Bundle(); true }
                "getShortcutInfo" -> info
                "getAppWidgetProviderInfo" -> widget
                else -> null
            }
        } as IPinItemRequest
        // Whether a widget is given selects both the request type and the intent action, so both
        // kinds of request reach the same activity.
        val type = if (widget == null) LauncherApps.PinItemRequest.REQUEST_TYPE_SHORTCUT else LauncherApps.PinItemRequest.REQUEST_TYPE_APPWIDGET
        return Intent(if (widget == null) LauncherApps.ACTION_CONFIRM_PIN_SHORTCUT else LauncherApps.ACTION_CONFIRM_PIN_APPWIDGET)
            .putExtra(LauncherApps.EXTRA_PIN_ITEM_REQUEST, LauncherApps.PinItemRequest(inner, type))
    }

    private fun start(intent: Intent) = Robolectric.buildActivity(AddItemActivity::class.java, intent).setup()

    @After
    fun shutdown() = TestHub.shutdown()

    @Test
    fun confirmingAShortcutRequestAcceptsItAndGoesHome() {
        TestHub.create()
        val intent = pinIntent()
        // The system finds the card through the manifest's intent filter.
        val resolved = RuntimeEnvironment.getApplication().packageManager.resolveActivity(intent, 0)!!
        assertEquals(AddItemActivity::class.java.name, resolved.activityInfo.name)
        val controller = start(intent)
        val activity = controller.get()
        assertEquals("Call Mum", activity.findViewById<TextView>(R.id.content_text_view).text.toString())
        activity.findViewById<TextView>(R.id.button_positive).performClick()
        assertNotNull(accepted)
        // After accepting, the card starts a HOME intent; that it finishes is checked after pause.
        assertTrue(shadowOf(activity).nextStartedActivity.hasCategory(Intent.CATEGORY_HOME))
        controller.pause()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun aRequestThatTurnedInvalidIsDroppedNotAccepted() {
        TestHub.create()
        val activity = start(pinIntent()).get()
        // Changed after the card is shown but before the user confirms.
        valid = false
        activity.findViewById<TextView>(R.id.button_positive).performClick()
        assertNull(accepted)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun withoutARequestTheCardClosesAtOnce() {
        TestHub.create()
        // The action is set but EXTRA_PIN_ITEM_REQUEST is missing, so the card finishes during
        // setup without starting anything.
        val activity = start(Intent(LauncherApps.ACTION_CONFIRM_PIN_SHORTCUT)).get()
        assertTrue(activity.isFinishing)
        assertNull(shadowOf(activity).nextStartedActivity)
    }

    @Test
    fun confirmingAWidgetRequestBindsItAndHandsTheIdBack() {
        TestHub.create()
        val activity = start(pinIntent(provider("com.clock", "com.clock.Widget"))).get()
        // Preview and label load off the main thread.
        assertTrue(TestHub.idleUntil { activity.findViewById<TextView>(R.id.content_text_view).text.toString() == "com.clock.Widget" })
        activity.findViewById<TextView>(R.id.button_positive).performClick()
        // The user allows the launcher to bind the widget.
        val ask = Robolectric.buildActivity(BindWidgetActivity::class.java, shadowOf(activity).nextStartedActivity).setup().get()
        shadowOf(ask).receiveResult(shadowOf(ask).nextStartedActivityForResult.intent, Activity.RESULT_OK, null)
        assertTrue(TestHub.idleUntil { accepted != null })
        // The accepted bundle must carry the id of the bound widget.
        assertTrue(accepted!!.containsKey(AppWidgetManager.EXTRA_APPWIDGET_ID))
    }

    @Test
    fun aWidgetPinnedWhileHomeRunsShowsThereAndTheWidgetsRowStillOpensThePicker() {
        val hub = TestHub.create()
        // Home runs with one app, Maps, and its list is watched for the pinned widget.
        val list = LauncherStart.startHome(listOf("Maps")).findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.recycler_view)
        val card = start(pinIntent(provider("com.clock", "com.clock.Widget"))).get()
        card.findViewById<TextView>(R.id.button_positive).performClick()
        val ask = Robolectric.buildActivity(BindWidgetActivity::class.java, shadowOf(card).nextStartedActivity).setup().get()
        shadowOf(ask).receiveResult(shadowOf(ask).nextStartedActivityForResult.intent, Activity.RESULT_OK, null)
        val items = { (list.adapter as HomeListAdapter).items }
        // The widget item appears in the running home list once binding completes.
        assertTrue(TestHub.idleUntil { items().any { it is WidgetItem } })
        val view = android.view.View(card)
        // Attaching the widgets row's holder to a plain view is enough to push the widget picker
        // screen.
        items().first { it is WidgetScrollbarHolder }.onAttach(app.widget.ItemModels.Base(view), view)
        assertTrue(TestHub.idleUntil { hub.screenStack.top is PrimaryWidgetPreviewScreen })
    }
}
