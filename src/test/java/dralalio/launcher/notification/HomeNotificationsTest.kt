package dralalio.launcher.notification

import android.app.PendingIntent
import android.content.Intent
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
import message.MessageType
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** J3/J4 and J15: notification cards and notices in the home list. */
@RunWith(RobolectricTestRunner::class)
class HomeNotificationsTest {
    private val hub = TestHub.create()
    private val home = LauncherStart.startHome(listOf("Chat", "Maps"))
    private val list = home.findViewById<RecyclerView>(R.id.recycler_view)
    private val items get() = (list.adapter as HomeListAdapter).items

    @After fun tearDown() = TestHub.shutdown()

    /** Binds the row at [position] and taps it. */
    private fun tap(position: Int) {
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
        assertTrue(TestHub.idleUntil { items.any { it.viewType == ViewType.NOTIFICATION } })
        val card = items.indexOfFirst { it.viewType == ViewType.NOTIFICATION }
        assertEquals("Chat", (items[card - 1] as AppItem).entry.label)
        tap(card)
        assertEquals("org.example.chat.OPEN", shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity.action)
    }

    @Test fun aPostedNoticeShowsAsARowWhoseTapOpensItsDialog() {
        hub.eventBus.post(MessageType.NOTIFICATION_NO_PERMISSION, hub.notificationDialogs)
        assertTrue(TestHub.idleUntil { items.firstOrNull() is NoticeItem })
        tap(0)
        val allow = home.dialogRootView.findViewById<TextView>(R.id.confirm_content_button)
        assertEquals(context.getString(R.string.notification_onboarding_button_allow_notification_access), allow.text.toString())
    }
}
