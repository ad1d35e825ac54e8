/*
 * Checks how a posted notification becomes a classified item with card text and actions, and how
 * the bound card reacts to taps, chip clicks and long presses. Each test gets a fresh listener
 * service, connected in connect() and disconnected in disconnect(), before the test hub is shut
 * down. Item-level tests build items straight from fixtures. card() instead posts through the
 * service and binds through NotificationAdapter, the way the list does. chat() is the shared
 * messaging notification: two messages from Bob, a plain "Mark read" action and a "Reply" action
 * with two choices.
 */
package dralalio.launcher.notification

import android.app.Notification
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Person
import android.app.RemoteInput
import android.content.Intent
import android.provider.Settings
import android.view.ContextThemeWrapper
import android.widget.FrameLayout
import android.widget.TextView
import common.NotificationAdapter
import dralalio.launcher.R
import dralalio.launcher.purchase.TestHub
import dralalio.launcher.notification.NotificationFixtures.context
import dralalio.launcher.notification.NotificationFixtures.item
import dralalio.launcher.notification.NotificationFixtures.notification
import dralalio.launcher.notification.NotificationFixtures.rankings
import dralalio.launcher.notification.NotificationFixtures.sbn
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** Classifying and preparing an item, the card, acting on it, its settings, message parsing. */
@RunWith(RobolectricTestRunner::class)
class NotificationItemTest {
    /**
     * JUnit builds a new instance for each test, so each test gets its own hub; disconnect() shuts
     * it down again.
     */
    private val hub = TestHub.create()
    private lateinit var service: NotificationListener
    /**
     * Immutable activity intent; tests identify it by the action of the started activity.
     */
    private val open = PendingIntent.getActivity(context, 0, Intent("com.example.OPEN"), PendingIntent.FLAG_IMMUTABLE)
    /**
     * Must be mutable: sending a reply fills RemoteInput results into this broadcast, and the chip
     * test reads them back from the sent intent.
     */
    private val replyIntent = PendingIntent.getBroadcast(context, 1, Intent("com.example.REPLY"), PendingIntent.FLAG_MUTABLE)
    /**
     * The only sender in chat(), so the card title is expected to read "Bob".
     */
    private val bob = Person.Builder().setName("Bob").build()

    /**
     * Actions are added as "Mark read" then "Reply", yet tests expect "Reply" first, so the order
     * comes from the item, not the builder. The extra `build` block runs before the final build().
     */
    private fun chat(build: Notification.Builder.() -> Unit = {}) = notification {
        setCategory(Notification.CATEGORY_MESSAGE)
        setStyle(Notification.MessagingStyle(Person.Builder().setName("Me").build())
            .addMessage("Hi there", 1L, bob).addMessage("Lunch?", 2L, bob))
        addAction(Notification.Action.Builder(null, "Mark read", open).build())
        addAction(Notification.Action.Builder(null, "Reply", replyIntent)
            .addRemoteInput(RemoteInput.Builder("answer").setChoices(arrayOf("Yes", "No")).build()).build())
        build()
    }

    @Before fun connect() {
        // The service must be created and connected before any post reaches it.
        service = Robolectric.buildService(NotificationListener::class.java).create().get()
        service.onListenerConnected()
    }

    /**
     * Disconnects before shutting down the hub that the service and adapter were using.
     */
    @After fun disconnect() { service.onListenerDisconnected(); TestHub.shutdown() }

    /** Posts through the service and binds the card as the notification list does. */
    private fun card(n: Notification): NotificationAdapter.BodyViewHolder {
        // The service's active list must hold this sbn, so that an auto-cancel tap can be seen
        // emptying it.
        val s = sbn(7, n)
        shadowOf(service).addActiveNotification(s)
        // Posting is what puts the item where the adapter can find it.
        service.onNotificationPosted(s, rankings(s))
        // A new adapter over the hub; position 0 is bound below, so the posted notification has to
        // be the first and only item.
        val adapter = NotificationAdapter(hub)
        // The themed wrapper lets the card's views inflate with the launcher theme; the view type
        // passed is 0.
        val holder = adapter.onCreateViewHolder(FrameLayout(ContextThemeWrapper(context, R.style.Theme_Launcher)), 0)
        adapter.onBindViewHolder(holder, 0)
        return holder
    }

    @Test fun aMessageIsClassifiedAndItsReplyActionComesFirst() {
        val item = item(sbn(1, chat()))
        assertTrue(item.isMessagingView())
        val content = item.getOrCreateHolder()
        // Reply is moved ahead of Mark read, and its two choices come back as smart replies.
        assertEquals(listOf("Reply", "Mark read"), content.actions.map { it.title.toString() })
        assertEquals(listOf("Yes", "No"), content.replyAction!!.smartReplies.map { it.toString() })
        assertEquals("Bob", content.title.toString())
        // Messages are joined in posting order with a single newline.
        assertEquals("Hi there\nLunch?", content.text.toString())
    }

    @Test fun viewTypeFollowsImportanceAndCategory() {
        // The same chat notification stops being a messaging view at IMPORTANCE_MIN.
        assertFalse(item(sbn(1, chat()), importance = NotificationManager.IMPORTANCE_MIN).isMessagingView())
        // Progress-category notifications are not prominent, while a plain fixture notification
        // is.
        assertFalse(item(sbn(2, notification { setCategory(Notification.CATEGORY_PROGRESS) })).isProminent())
        assertTrue(item(sbn(3, notification())).isProminent())
    }

    @Test fun bigTextAndInboxStylesGiveTheCardText() {
        val big = notification { setStyle(Notification.BigTextStyle().bigText("All of it")) }
        assertEquals("All of it", item(sbn(1, big)).getOrCreateHolder().text.toString())
        val inbox = notification { setStyle(Notification.InboxStyle().addLine("one").addLine("two")) }
        // Inbox lines are joined with a blank line between them ("one\n\ntwo"), unlike messages,
        // which get one newline.
        assertEquals("one\n\ntwo", item(sbn(2, inbox)).getOrCreateHolder().text.toString())
    }

    @Test fun theCardShowsTitleAndOneChipPerActionAndSmartReply() {
        val holder = card(chat())
        assertEquals("Bob", holder.headerView.text.toString())
        // Chips are read in child order: reordered actions first, then smart replies.
        val chips = (0 until holder.chipGroup.childCount).map { (holder.chipGroup.getChildAt(it) as TextView).text.toString() }
        assertEquals(listOf("Reply", "Mark read", "Yes", "No"), chips)
    }

    @Test fun tappingTheCardOpensTheAppAndDismissesAnAutoCancelNotification() {
        val holder = card(notification { setContentIntent(open); setAutoCancel(true) })
        // The tap starts the content intent, and because of auto-cancel the service no longer
        // lists the notification.
        holder.root.performClick()
        assertEquals("com.example.OPEN", shadowOf(context as android.app.Application).nextStartedActivity.action)
        assertTrue(service.activeNotifications.isEmpty())
    }

    @Test fun tappingACardWithNothingToOpenReportsItInsteadOfOpening() {
        // With no content intent nothing starts; a generic error toast appears instead.
        card(notification()).root.performClick()
        assertNull(shadowOf(context as android.app.Application).nextStartedActivity)
        assertEquals(context.getString(R.string.error_log_generic), ShadowToast.getTextOfLatestToast())
    }

    @Test fun anActionChipSendsItsIntentAndASmartReplyChipItsText() {
        val holder = card(chat())
        // Child 1 is "Mark read" in the chip order above, whose intent starts the OPEN activity.
        holder.chipGroup.getChildAt(1).performClick()
        assertEquals("com.example.OPEN", shadowOf(context as android.app.Application).nextStartedActivity.action)
        // Child 2 is the "Yes" smart reply.
        holder.chipGroup.getChildAt(2).performClick()
        // The last REPLY broadcast carries the chosen text under the remote input key "answer".
        val sent = shadowOf(context as android.app.Application).broadcastIntents.last { it.action == "com.example.REPLY" }
        assertEquals("Yes", RemoteInput.getResultsFromIntent(sent).getCharSequence("answer").toString())
    }

    @Test fun longPressOpensTheAppsNotificationSettingsForTheChannel() {
        val holder = card(notification())
        // A long press opens the system's app notification settings.
        holder.root.performLongClick()
        val started = shadowOf(context as android.app.Application).nextStartedActivity
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, started.action)
        // The package is the fixture's default; "chat" is expected under the settings
        // fragment-args key.
        assertEquals("com.example.chat", started.getStringExtra(Settings.EXTRA_APP_PACKAGE))
        assertEquals("chat", started.getStringExtra(":settings:fragment_args_key"))
    }
}
