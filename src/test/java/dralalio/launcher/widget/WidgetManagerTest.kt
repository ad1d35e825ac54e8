/*
 * Robolectric tests for the widget picker and for adding a picked widget, run against a hub that
 * is built anew before every test. Fake apps are installed with providers that the shadow
 * AppWidgetManager reports. The picker opens as a PrimaryWidgetPreviewScreen of AppWidgetGroup
 * rows, and an app with several providers opens a SecondaryWidgetPreviewScreen of
 * WidgetSecondaryPreview rows. A pick starts BindWidgetActivity, which asks for
 * ACTION_APPWIDGET_BIND, and answerBind plays back the user's answer so the tests can check the
 * widget store, the pending widget and the home list. Items appear only after asynchronous work,
 * so tests wait with idleUntil, or sleep and drain the main looper when they check that nothing
 * happened.
 */
package dralalio.launcher.widget

import android.app.Activity
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProviderInfo
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import common.BaseWidgetPreview
import app.widget.ItemModels
import dralalio.launcher.R
import androidx.recyclerview.widget.RecyclerView
import dralalio.launcher.core.LauncherContext
import dralalio.launcher.ui.HomeListAdapter
import dralalio.launcher.ui.LauncherStart
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The widget picker (app rows, provider rows) and adding the picked widget through the bind request. */
@RunWith(RobolectricTestRunner::class)
class WidgetManagerTest {
    /**
     * Set by setUp before every test; the tests reach the screen stack, widget manager, widget
     * host and database through it.
     */
    private lateinit var hub: LauncherContext
    /**
     * A getter rather than a stored value, so each use reads the Application that Robolectric made
     * for the running test.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        hub = freshHub()
    }

    /**
     * Fails the test if launch returns false, then waits until the screen has listed at least one
     * item, so a test that installs no widget app would time out here.
     */
    private fun openPicker(): PrimaryWidgetPreviewScreen {
        assertTrue(PrimaryWidgetPreviewScreen.launch(hub))
        // launch is expected to have pushed the picker onto the top of the screen stack; the cast
        // fails the test otherwise.
        val screen = hub.screenStack.top as PrimaryWidgetPreviewScreen
        idleUntil { screen.items.isNotEmpty() }
        return screen
    }

    /**
     * Keeps only the app rows and drops items of any other type in the picker's list.
     */
    private fun groups(screen: PrimaryWidgetPreviewScreen) = screen.items.filterIsInstance<AppWidgetGroup>()

    /** Answers the bind request the launcher started (ACTION_APPWIDGET_BIND through BindWidgetActivity). */
    private fun answerBind(allowed: Boolean) {
        // The launcher must have started BindWidgetActivity on the application;
        // nextStartedActivity also removes that start, so each call consumes one.
        val ask = shadowOf(app).nextStartedActivity
        assertEquals(BindWidgetActivity::class.java.name, ask.component?.className)
        // The activity is built from that very intent, so it sees the extras the launcher put in.
        val activity = Robolectric.buildActivity(BindWidgetActivity::class.java, ask).create().get()
        val request = shadowOf(activity).nextStartedActivityForResult
        assertEquals(AppWidgetManager.ACTION_APPWIDGET_BIND, request.intent.action)
        // Feeds back RESULT_OK or RESULT_CANCELED with no data, as if the user had allowed or
        // refused the binding.
        shadowOf(activity).receiveResult(request.intent, if (allowed) Activity.RESULT_OK else Activity.RESULT_CANCELED, null)
    }

    @Test
    fun pickerShowsOneRowPerAppSortedAndDropsHiddenProviders() {
        // Zulu is installed first and has two providers, alpha has one, and hidden's only provider
        // carries WIDGET_FEATURE_HIDE_FROM_PICKER; the expected two rows, Alpha before Zulu, show
        // that rows are ordered by title and not by install order, that labels come out
        // capitalised, and that an app with no visible provider gets no row.
        installWidgetApp("com.example.zulu", "zulu", provider("com.example.zulu", "Z1"), provider("com.example.zulu", "Z2"))
        installWidgetApp("com.example.alpha", "alpha", provider("com.example.alpha", "A1"))
        installWidgetApp("com.example.hidden", "hidden", provider("com.example.hidden", "H").apply {
            widgetFeatures = AppWidgetProviderInfo.WIDGET_FEATURE_HIDE_FROM_PICKER
        })
        val screen = openPicker()
        assertEquals(listOf("Alpha", "Zulu"), groups(screen).map { it.title })
    }

    @Test
    fun appRowShowsHowManyWidgetsTheAppHas() {
        installWidgetApp("com.example.zulu", "zulu", provider("com.example.zulu", "Z1"), provider("com.example.zulu", "Z2"))
        val row = groups(openPicker()).single()
        // The holder is built by hand on a bare FrameLayout parent and bound through
        // updateVisibility, as the list would bind it.
        val holder = PrimaryWidgetPreview(hub, row, FrameLayout(app))
        row.updateVisibility(holder)
        val count = holder.view.findViewById<TextView>(R.id.content_text_view)
        // The count text is filled in after the bind returns, so the test waits until it is
        // non-empty.
        idleUntil { count.text.isNotEmpty() }
        // Zulu has two providers, so the expected text is the widgets_amount plural for 2,
        // formatted with 2.
        assertEquals(app.resources.getQuantityString(R.plurals.widgets_amount, 2, 2), count.text.toString())
    }

    @Test
    fun appWithSeveralWidgetsOpensTheListOfItsWidgets() {
        installWidgetApp("com.example.zulu", "zulu", provider("com.example.zulu", "Z1"), provider("com.example.zulu", "Z2"))
        // Tapping the row of an app with two providers pushes the second screen instead of
        // starting a bind.
        groups(openPicker()).single().onAttach(ItemModels.Base(View(app)), View(app))
        val second = hub.screenStack.top as SecondaryWidgetPreviewScreen
        idleUntil { second.items.isNotEmpty() }
        val rows = second.items.filterIsInstance<WidgetSecondaryPreview>()
        assertEquals(2, rows.size)
        // Both providers are shown in turn in one reused row, which shows each one's own label.
        val row = android.view.LayoutInflater.from(app).inflate(R.layout.home_tile_widget_preview_primary, FrameLayout(app), false)
        val label = row.findViewById<TextView>(R.id.label_text_view)
        val labels = rows.map { preview ->
            preview.updateVisibility(BaseWidgetPreview(hub, preview, row, false))
            idleUntil { label.text.isNotEmpty() }
            label.text.toString()
        }
        // Compared as sets, so the order of the rows is not checked.
        assertEquals(setOf("Z1", "Z2"), labels.toSet())
        // Tapping a provider row starts the bind activity directly.
        rows.first().onAttach(ItemModels.Base(View(app)), View(app))
        assertEquals(BindWidgetActivity::class.java.name, shadowOf(app).nextStartedActivity.component?.className)
    }

    @Test
    fun pickedWidgetsCloseThePickerAndShowInTheHomeList() {
        installWidgetApp("com.example.zulu", "zulu", provider("com.example.zulu", "Z1"), provider("com.example.zulu", "Z2"))
        installWidgetApp("com.example.alpha", "alpha", provider("com.example.alpha", "A1"))
        // The home activity starts with one app, Maps; its adapter is watched for widget rows.
        val home = LauncherStart.startHome(listOf("Maps"))
        val adapter = home.findViewById<RecyclerView>(R.id.recycler_view).adapter as HomeListAdapter
        // Picks Alpha, then Zulu: count is 0 and then 1, so after each pick the home list must
        // hold count + 1 WidgetItem rows, 1 and then 2.
        for ((count, title) in listOf("Alpha", "Zulu").withIndex()) {
            // Drops starts left over from the previous round, so answerBind reads the bind started
            // by this pick.
            shadowOf(app).clearNextStartedActivities()
            adapter.items.first { it is WidgetScrollbarHolder }.onAttach(ItemModels.Base(View(app)), View(app))
            val picker = hub.screenStack.top as PrimaryWidgetPreviewScreen
            idleUntil { groups(picker).isNotEmpty() }
            groups(picker).first { it.title == title }.onAttach(ItemModels.Base(View(app)), View(app))
            (hub.screenStack.top as? SecondaryWidgetPreviewScreen)?.let { second ->
                idleUntil { second.items.isNotEmpty() }
                // Only an app with several providers, here Zulu, leaves a second screen on top,
                // and its first provider is picked; for Alpha the let block is skipped.
                second.items.filterIsInstance<WidgetSecondaryPreview>().first().onAttach(ItemModels.Base(View(app)), View(app))
            }
            answerBind(allowed = true)
            // A finished pick must both empty the screen stack and add one widget row to the home
            // list.
            idleUntil { hub.screenStack.top == null && adapter.items.count { it is WidgetItem } == count + 1 }
        }
        val stored = hub.database.widgetStore.getWidgets()
        // The stored widgets are expected in the same order as the picks, which here is also
        // alphabetical.
        assertEquals(listOf("com.example.alpha", "com.example.zulu"), stored.map { it.packageName })
        // The home list shows the stored widgets in the same order, matched by app widget id.
        assertEquals(stored.map { it.appWidgetId }, adapter.items.filterIsInstance<WidgetItem>().map { it.data.widgetId })
    }

    @Test
    fun requestCreateWidgetWithoutTargetAsksToBindANewWidget() {
        hub.widgetManager.requestCreateWidget(provider("com.example.alpha", "A1"), null)
        // The start may come after asynchronous work, so the test waits until some activity start
        // is recorded.
        idleUntil { shadowOf(app).peekNextStartedActivity() != null }
        assertEquals(BindWidgetActivity::class.java.name, shadowOf(app).nextStartedActivity.component?.className)
    }

    @Test
    fun refusedBindStoresNothing() {
        // A new widget with no target is requested and the bind is then refused.
        hub.widgetHost.addWidget(provider("com.example.alpha", "A1"), null)
        answerBind(allowed = false)
        hub.widgetManager.onBindResult(true) // the request is over: a late answer changes nothing
        // When nothing should happen there is no condition to wait for, so the test sleeps to let
        // background work finish and then drains the main looper once before checking.
        Thread.sleep(200)
        shadowOf(android.os.Looper.getMainLooper()).idle()
        assertNull(hub.home.widgetSelection.pendingWidget)
        assertTrue(hub.database.widgetStore.getWidgets().isEmpty())
    }

    @Test
    fun aWidgetPickedForAnotherReplacesItsRow() {
        // An Alpha widget bound to app widget id 3 is stored first; picking Beta with it as the
        // target must leave only the Beta widget in the store, not both.
        val old = WidgetEntityCreator(hub).createWidget(provider("com.example.alpha", "A1"), 3, 0, 0)
        hub.widgetHost.addWidget(provider("com.example.beta", "B1"), HomeWidget(hub, old))
        answerBind(allowed = true)
        idleUntil { hub.database.widgetStore.getWidgets().map { it.packageName } == listOf("com.example.beta") }
        // The pending widget is cleared once the replacement is done.
        assertNull(hub.home.widgetSelection.pendingWidget)
    }

    @Test
    fun aRequestNoLongerValidStartsNoBind() {
        // Reports its request as no longer valid and fails the test if a bind is ever reported to
        // it.
        val stale = object : WidgetManager.WidgetAddListener {
            override fun onWidgetBound(appWidgetId: Int) = throw AssertionError("bound")
            override fun isRequestValid() = false
        }
        hub.widgetManager.bindWidget(provider("com.example.alpha", "A1"), null, false, app, widgetAddListener = stale)
        assertNull(shadowOf(app).nextStartedActivity)
    }

    @Test
    fun safeModeOpensNoPicker() {
        // In safe mode, launch must return false and push no screen.
        shadowOf(app.packageManager).setSafeMode(true)
        assertFalse(PrimaryWidgetPreviewScreen.launch(hub))
        assertNull(hub.screenStack.top)
    }

    @Test
    fun providerChangesReachTheOpenPickerOnly() {
        // Alpha is installed before the picker opens, Beta while it is open, and Gamma after it is
        // closed.
        installWidgetApp("com.example.alpha", "alpha", provider("com.example.alpha", "A1"))
        val screen = openPicker()
        installWidgetApp("com.example.beta", "beta", provider("com.example.beta", "B1"))
        // The open picker must refresh to two rows after this call.
        hub.widgetManager.onProvidersChanged()
        idleUntil { groups(screen).size == 2 }
        // After the pop, the screen no longer gets changes, so its row count must stay at 2
        // although Gamma makes three apps.
        hub.screenStack.pop()
        installWidgetApp("com.example.gamma", "gamma", provider("com.example.gamma", "G1"))
        hub.widgetManager.onProvidersChanged()
        // Waiting for the count to stay 2 would pass at once, so the test sleeps and drains the
        // looper before checking.
        Thread.sleep(200)
        shadowOf(android.os.Looper.getMainLooper()).idle()
        assertEquals(2, groups(screen).size)
    }
}
