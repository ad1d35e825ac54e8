/*
 * Feeds posts and removals to the notification listener service and checks what the hub's
 * notification host then offers. It covers one current item per app, update callbacks, turning
 * notifications off in the launcher, batching by local hour, and pairing a media session with a
 * media-style notification. Each test calls connect() itself, so preferences can be written before
 * the service starts. tearDown disconnects only if a service was made, then shuts the hub down.
 * atLocalHour fakes the hour of day by swapping the default time zone while its block runs.
 */
package dralalio.launcher.notification

import android.app.Notification
import android.app.NotificationManager
import android.media.session.MediaSession
import app.widget.UserHandle2
import dralalio.launcher.purchase.TestHub
import dralalio.launcher.notification.NotificationFixtures.context
import dralalio.launcher.notification.NotificationFixtures.rankings
import dralalio.launcher.notification.NotificationFixtures.sbn
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import java.util.Calendar
import java.util.SimpleTimeZone
import java.util.TimeZone

/** Intake and per-app queues through the listener service the manifest registers; batching. */
@RunWith(RobolectricTestRunner::class)
class NotificationListenerTest {
    private val hub = TestHub.create()
    /**
     * The hub's host, which the service fills and the assertions read.
     */
    private val host = hub.notificationHost
    private lateinit var service: NotificationListener
    /**
     * Records each (owner, changed) update in call order.
     */
    private val updates = mutableListOf<Pair<UserHandle2, Boolean>>()
    /**
     * Tests that check updates attach this as the host's callback.
     */
    private val recorder = object : NotificationHost.Callback {
        override fun onUpdate(owner: UserHandle2, changed: Boolean) { updates += owner to changed }
    }

    private fun connect() {
        service = Robolectric.buildService(NotificationListener::class.java).create().get()
        service.onListenerConnected()
    }

    @After fun tearDown() {
        // Accessing an unset lateinit would throw, so this guards tests that fail before
        // connect().
        if (::service.isInitialized) service.onListenerDisconnected()
        TestHub.shutdown()
    }

    @Test fun postedNotificationsAreQueuedPerAppAndRemovedAgain() {
        connect()
        host.callback = recorder
        val a = sbn(1, pkg = "com.example.a")
        val b = sbn(2, pkg = "com.example.b")
        service.onNotificationPosted(a, rankings(a))
        service.onNotificationPosted(b, rankings(b))
        // Two apps give two current items, one each.
        assertEquals(setOf(a.key, b.key), host.currentItems().map { it.key }.toSet())
        // One update per post, in posting order, keyed by the owner's package.
        assertEquals(listOf("com.example.a", "com.example.b"), updates.map { it.first.packageName })
        // Removal with a null ranking still drops the item from lookup and from the current items.
        service.onNotificationRemoved(a, null)
        assertNull(host.find(a.key))
        assertEquals(listOf(b.key), host.currentItems().map { it.key })
    }

    @Test fun updatesMadeWithoutACallbackAreHandedToTheNextOne() {
        connect()
        val a = sbn(1)
        service.onNotificationPosted(a, rankings(a))
        host.callback = recorder
        // The post happened with no callback set; attaching one delivers exactly one pending
        // update, flagged as changed.
        assertEquals(listOf(true), updates.map { it.second })
    }

    @Test fun anUnshownNotificationOutranksAShownOneOfTheSameApp() {
        connect()
        val loud = sbn(1)
        service.onNotificationPosted(loud, rankings(loud, importance = NotificationManager.IMPORTANCE_HIGH))
        // Marking the high-importance item as shown lets a later low-importance one from the same
        // app become current.
        host.find(loud.key)!!.markShown()
        val quiet = sbn(2)
        service.onNotificationPosted(quiet, rankings(quiet, importance = NotificationManager.IMPORTANCE_LOW))
        assertEquals(listOf(quiet.key), host.currentItems().map { it.key })
    }

    /**
     * Both posts use the fixture's default package.
     */
    @Test fun aGroupSummaryLeadsOnlyOnceTwoOfItsGroupFollowIt() {
        connect()
        val summary = sbn(1, NotificationFixtures.notification { setGroup("g"); setGroupSummary(true) })
        val first = sbn(2, NotificationFixtures.notification { setGroup("g") })
        service.onNotificationPosted(summary, rankings(summary))
        service.onNotificationPosted(first, rankings(first))
        // A summary with one child leaves the child current.
        assertEquals(listOf(first.key), host.currentItems().map { it.key })
        val second = sbn(3, NotificationFixtures.notification { setGroup("g") })
        service.onNotificationPosted(second, rankings(second))
        // A second child makes the summary current.
        assertEquals(listOf(summary.key), host.currentItems().map { it.key })
    }

    @Test fun notificationsTurnedOffInTheLauncherAreNotQueued() {
        // Written with commit() before connect(), so the service starts with notifications turned
        // off.
        hub.preferences.edit().putBoolean(DialogConfig.PREF_KEY_NOTIFICATIONS_ENABLED, false).commit()
        connect()
        val a = sbn(1)
        service.onNotificationPosted(a, rankings(a))
        assertNull(host.find(a.key))
    }

    /**
     * At 14:00 local time with batching on, the default-importance post is held and the
     * high-importance one is queued.
     */
    @Test fun batchingHoldsPinnedNotificationsInsideTheDayWindow() = atLocalHour(14) {
        hub.preferences.edit().putBoolean(BATCH, true).commit()
        connect()
        val pinned = sbn(1, pkg = "com.example.a")
        val important = sbn(2, pkg = "com.example.b")
        service.onNotificationPosted(pinned, rankings(pinned))
        service.onNotificationPosted(important, rankings(important, importance = NotificationManager.IMPORTANCE_HIGH))
        assertNull(host.find(pinned.key))
        assertNotNull(host.find(important.key))
    }

    /**
     * Same setup at 07:00: the post is queued at once.
     */
    @Test fun beforeTheWindowOpensNothingIsHeld() = atLocalHour(7) {
        hub.preferences.edit().putBoolean(BATCH, true).commit()
        connect()
        val pinned = sbn(1)
        service.onNotificationPosted(pinned, rankings(pinned))
        assertNotNull(host.find(pinned.key))
    }

    @Test fun anActiveMediaSessionIsPairedWithItsAppsMediaNotification() {
        connect()
        // The package is the test app's own, matching the package of the MediaSession created from
        // context below.
        val song = sbn(3, NotificationFixtures.notification { setStyle(Notification.MediaStyle()) }, pkg = context.packageName)
        service.onNotificationPosted(song, rankings(song))
        val tracker = MediaSessionTracker(service)
        // The tracker is given the live session's controller before any listener exists.
        tracker.updateControllers(listOf(MediaSession(context, "player").controller))
        val seen = mutableListOf<MediaSessionTracker.ActiveSession?>()
        // Setting the listener reports the current pairing once, hence single() below.
        tracker.setSessionListener(object : MediaSessionTracker.SessionListener {
            override fun onSessionChanged(session: MediaSessionTracker.ActiveSession?) { seen += session }
        })
        assertEquals(song.key, seen.single()!!.notification.key)
        val item = host.find(song.key)!!
        // After the item is removed and marked inactive, the listener receives null.
        host.remove(item)
        tracker.setNotificationActive(item, false)
        assertNull(seen.last())
    }

    /**
     * Runs block as if the local hour were `hour`, then restores the previous default zone even if
     * an assertion throws.
     */
    private fun atLocalHour(hour: Int, block: () -> Unit) {
        val saved = TimeZone.getDefault()
        // Reads the current UTC hour to work out the offset needed.
        val utcHour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY)
        // The offset is (hour - utcHour) hours in milliseconds. For example, UTC 09:xx with hour
        // 14 gives +5 h (18,000,000 ms); UTC 20:xx with hour 7 gives -13 h. Either way the local
        // hour comes out as the requested one.
        TimeZone.setDefault(SimpleTimeZone((hour - utcHour) * 3_600_000, "test"))
        try { block() } finally { TimeZone.setDefault(saved) }
    }

    private companion object {
        /**
         * Preference key that turns batching on in the two batching tests.
         */
        const val BATCH = "dralalio.launcher.key.BATCH_LOW_PRIORITY_NOTIFICATIONS"
    }
}
