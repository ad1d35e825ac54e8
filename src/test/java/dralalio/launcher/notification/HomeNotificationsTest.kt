/*
 * Drives the home list through a real NotificationListener to check that posted notifications show
 * as cards under their app's row. It also checks how those cards open, collapse, expand and go
 * away, and how access notices follow the listener's state. Each test shares one TestHub and one
 * home activity started with two apps. The listener is created and connected per test, then given
 * notifications and rankings built by NotificationFixtures. Posting also adds the notification to
 * the shadow's active set, so a later dismissal shows up in activeNotifications. The list updates
 * asynchronously, so assertions wait with TestHub.idleUntil instead of reading at once.
 */
package dralalio.launcher.notification

import android.app.Instrumentation
import android.app.Notification
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.ComponentName
import android.content.Intent
import android.os.Looper
import android.os.SystemClock
import android.provider.Settings
import android.service.notification.StatusBarNotification
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import common.ViewType
import dralalio.launcher.R
import dralalio.launcher.notification.NotificationFixtures.context
import dralalio.launcher.purchase.TestHub
import dralalio.launcher.ui.AppItem
import dralalio.launcher.ui.HomeActivity
import dralalio.launcher.ui.HomeListAdapter
import dralalio.launcher.ui.LauncherStart
import dralalio.launcher.ui.NoticeItem
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** Notification cards and notices in the home list; their shown state, expansion, swipe and dismissal. */
@RunWith(RobolectricTestRunner::class)
class HomeNotificationsTest {
    private val hub = TestHub.create()
    private val home = LauncherStart.startHome(listOf("Chat", "Maps"))
    private val list = home.findViewById<RecyclerView>(R.id.recycler_view)
    /**
     * A getter rather than a stored value, so each read sees the adapter's current items.
     */
    private val items get() = (list.adapter as HomeListAdapter).items

    @After fun tearDown() = TestHub.shutdown()

    /** Binds the row at [position] and taps it. */
    private fun tap(position: Int) {
        // Scrolling and settling first makes RecyclerView bind the row;
        // findViewHolderForAdapterPosition returns null for a position with no laid-out view
        // holder.
        list.scrollToPosition(position)
        TestHub.settle()
        list.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        TestHub.settle()
    }

    @Test fun aPostedNotificationShowsAsACardUnderItsAppAndATapSendsItsContentIntent() {
        val open = PendingIntent.getActivity(context, 0, Intent("org.example.chat.OPEN"), PendingIntent.FLAG_IMMUTABLE)
        val sbn = NotificationFixtures.sbn(1, NotificationFixtures.notification { setContentIntent(open) }, pkg = "org.example.chat")
        val listener = Robolectric.buildService(NotificationListener::class.java).create().get()
        listener.onListenerConnected()
        listener.onNotificationPosted(sbn, NotificationFixtures.rankings(sbn))
        // The card appears only after the list refreshes, so the test waits for a NOTIFICATION
        // row.
        assertTrue(TestHub.idleUntil { items.any { it.viewType == ViewType.NOTIFICATION } })
        val card = items.indexOfFirst { it.viewType == ViewType.NOTIFICATION }
        // The row directly above the card is the Chat app entry, which places the card under its
        // app.
        assertEquals("Chat", (items[card - 1] as AppItem).entry.label)
        tap(card)
        // The tap sends the content PendingIntent, which Robolectric records as a started activity
        // carrying the intent's action.
        assertEquals("org.example.chat.OPEN", shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity.action)
    }

    private fun connect() = Robolectric.buildService(NotificationListener::class.java).create().get().apply { onListenerConnected() }

    private fun post(listener: NotificationListener, sbn: StatusBarNotification, importance: Int = NotificationManager.IMPORTANCE_DEFAULT) {
        // Marking the notification active in the shadow lets tests later check removal through
        // activeNotifications; importance goes into the ranking passed with the callback.
        shadowOf(listener).addActiveNotification(sbn)
        listener.onNotificationPosted(sbn, NotificationFixtures.rankings(sbn, importance = importance))
    }

    /**
     * The build block can add a content intent or auto-cancel before the notification is wrapped
     * for pkg and id.
     */
    private fun card(title: String, id: Int, pkg: String, build: Notification.Builder.() -> Unit = {}) =
        NotificationFixtures.sbn(id, NotificationFixtures.notification(title, build = build), pkg)

    /** The titles the notification rows on screen show in their headers. */
    private fun shownCards() = (0 until list.childCount).mapNotNull {
        // Rows without a header view give null and are dropped, so app rows and notices are
        // skipped; only rows currently laid out are read.
        list.getChildAt(it).findViewById<TextView>(R.id.notification_header)?.text?.toString()
    }

    /** The expand button on screen; only the card of an app with several notifications shows one. */
    private fun expandButton() = (0 until list.childCount).mapNotNull { list.getChildAt(it).findViewById<View>(R.id.expand_button) }
        .single { it.visibility == View.VISIBLE }

    /**
     * Reads the adapter's items rather than views, so notices off screen are included.
     */
    private fun notices() = items.filterIsInstance<NoticeItem>().map { it.notification.text.toString() }

    @Test fun aCardShownOnHomeGivesWayToAnUnshownOneOfItsAppAndLeavingHomeExpiresTheRest() {
        val listener = connect()
        // A high-importance card shows first; a low-importance one from the same app then replaces
        // it on screen, because the shown card gives way to an unshown one.
        post(listener, card("Loud", 1, CHAT), importance = NotificationManager.IMPORTANCE_HIGH)
        assertTrue(TestHub.idleUntil { shownCards() == listOf("Loud") })
        post(listener, card("Quiet", 2, CHAT), importance = NotificationManager.IMPORTANCE_LOW)
        assertTrue(TestHub.idleUntil { shownCards() == listOf("Quiet") })
        val late = card("Late", 3, MAPS)
        post(listener, late)
        // Stopping home expires the rest: Late was never on screen yet ends up marked shown in
        // notificationHost.
        Instrumentation().callActivityOnStop(home)
        assertTrue(hub.notificationHost.find(late.key)!!.isShown)
    }

    @Test fun aCardWithSeveralNotificationsExpandsWithItsButtonAndASwipeDismissesIt() {
        val listener = connect()
        val first = card("First", 1, CHAT)
        // First is posted at high importance and Second at default, so the collapsed card shows
        // First alone.
        post(listener, first, importance = NotificationManager.IMPORTANCE_HIGH)
        post(listener, card("Second", 2, CHAT))
        assertTrue(TestHub.idleUntil { shownCards() == listOf("First") })
        expandButton().performClick()
        assertTrue(TestHub.idleUntil { shownCards() == listOf("First", "Second") })
        expandButton().performClick()
        assertTrue(TestHub.idleUntil { shownCards() == listOf("First") })
        swipeToStart(items.indexOfFirst { it.viewType == ViewType.NOTIFICATION })
        // The swipe cancels First, so its key leaves the shadow's active set.
        assertTrue(TestHub.idleUntil { listener.activeNotifications.none { it.key == first.key } })
    }

    /** Drags the row at [position] leftwards across most of the list, as a finger swipes it away. */
    private fun swipeToStart(position: Int) {
        val row = list.findViewHolderForAdapterPosition(position)!!.itemView
        val y = (row.top + row.bottom) / 2f
        val start = SystemClock.uptimeMillis()
        // Starts at 90% of the width and moves left 10% eight times, ending at 10%, a travel of
        // 80% of the width over 80 ms before the up at 100 ms.
        var x = list.width * 0.9f
        list.dispatchTouchEvent(MotionEvent.obtain(start, start, MotionEvent.ACTION_DOWN, x, y, 0))
        for (step in 1..8) {
            x -= list.width * 0.1f
            list.dispatchTouchEvent(MotionEvent.obtain(start, start + step * 10L, MotionEvent.ACTION_MOVE, x, y, 0))
        }
        list.dispatchTouchEvent(MotionEvent.obtain(start, start + 100, MotionEvent.ACTION_UP, x, y, 0))
        // Advancing the main looper by a second lets the swipe-away animation and its removal
        // finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
    }

    @Test fun openingACardDismissesOnlyAnAutoCancelNotification() {
        val open = PendingIntent.getActivity(context, 0, Intent("org.example.OPEN"), PendingIntent.FLAG_IMMUTABLE)
        val listener = connect()
        val kept = card("Kept", 1, CHAT) { setContentIntent(open) }
        val gone = card("Gone", 2, MAPS) { setContentIntent(open); setAutoCancel(true) }
        post(listener, kept)
        post(listener, gone)
        assertTrue(TestHub.idleUntil { shownCards().size == 2 })
        // Taps every card in turn; each tap scrolls to and binds its row first.
        items.indices.filter { items[it].viewType == ViewType.NOTIFICATION }.forEach { tap(it) }
        // Only Kept is still active: opening Gone cancelled it because it sets auto-cancel, while
        // Kept was opened and left alone.
        assertEquals(listOf(kept.key), listener.activeNotifications.map { it.key })
    }

    @Test fun theAccessNoticesFollowTheListenerAndATapOpensTheirDialog() {
        // With no listener enabled, one notice asks for notification access.
        assertEquals(listOf(context.getString(R.string.notification_onboarding_button_allow_notification_access)), notices())
        // Enabling the listener component in secure settings and connecting it clears the notices.
        Settings.Secure.putString(context.contentResolver, "enabled_notification_listeners",
            ComponentName(context, NotificationListener::class.java).flattenToString())
        val listener = connect()
        assertTrue(TestHub.idleUntil { notices().isEmpty() })
        // Disconnecting while access is still granted swaps in the broken-notifications notice.
        listener.onListenerDisconnected()
        val broken = context.getString(R.string.dialog_notifications_broken_title)
        assertTrue(TestHub.idleUntil { notices() == listOf(broken) })
        tap(items.indexOfFirst { it is NoticeItem })
        assertEquals(broken, home.dialogRootView.findViewById<TextView>(R.id.confirm_title).text.toString())
    }

    private companion object {
        /**
         * CHAT is the package that the first test shows as the card under the Chat app.
         */
        const val CHAT = "org.example.chat"
        const val MAPS = "org.example.maps"
    }
}
