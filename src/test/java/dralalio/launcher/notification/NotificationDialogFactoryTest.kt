/*
 * Tests the dialogs NotificationDialogFactory shows on a Robolectric home activity: access
 * onboarding and its cancellation, dot badging, the help link for notifications that stop
 * arriving, the notification log, and the rebind request. The factory is built over a DialogConfig
 * and the TestHub. Tests read the dialog views under dialogRootView along with side effects:
 * DialogConfig.enabled, analytics events, the next started activity, toasts and rebind counts.
 * Each dialog opens through show, which runs one factory method and then settles queued work so
 * the views exist before they are read.
 */
package dralalio.launcher.notification

import android.content.ComponentName
import android.provider.Settings
import android.widget.TextView
import dralalio.launcher.R
import dralalio.launcher.notification.NotificationFixtures.context
import dralalio.launcher.notification.NotificationFixtures.item
import dralalio.launcher.notification.NotificationFixtures.sbn
import dralalio.launcher.purchase.TestHub
import dralalio.launcher.ui.HomeActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBuild
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.ShadowNotificationListenerService

/** The notification-access dialogs, shown on the home screen. */
@RunWith(RobolectricTestRunner::class)
class NotificationDialogFactoryTest {
    private val hub = TestHub.create()
    private val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
    /**
     * Holds the access choice that the dialogs change; tests read it through enabled.
     */
    private val access = DialogConfig(hub)
    private val factory = NotificationDialogFactory(access, hub)

    @After fun tearDown() = TestHub.shutdown()

    /**
     * A receiver lambda, so a test names the factory method directly, as in show {
     * showDotsBadgingDialog() }.
     */
    private fun show(dialog: NotificationDialogFactory.() -> Unit) { factory.dialog(); TestHub.settle() }
    private fun view(id: Int): TextView = home.dialogRootView.findViewById(id)
    /**
     * Robolectric removes the intent it returns, so each call yields the next recorded start.
     */
    private fun started() = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity

    @Test fun allowingAccessStoresTheChoiceAndOpensTheListenerSettings() {
        // Starts from disabled so the allow click has something to change.
        access.setState(hub, false)
        show { showNotificationAccessDialog() }
        assertEquals(context.getString(R.string.button_keep_disabled), view(R.id.confirm_positive_button).text.toString())
        val allow = view(R.id.confirm_content_button)
        assertEquals(context.getString(R.string.notification_onboarding_button_allow_notification_access), allow.text.toString())
        // Allow sits in the content button, while the positive button keeps access disabled.
        allow.performClick()
        assertTrue(access.enabled)
        assertEquals("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS", started().action)
        assertTrue("notification_access_enabled" in hub.analytics.events)
    }

    @Test fun turningNotificationsOffGoesThroughTheCancelDialog() {
        show { showNotificationAccessDialog() }
        // The positive button, labelled keep disabled, leads to the cancellation dialog instead of
        // simply closing.
        view(R.id.confirm_positive_button).performClick()
        TestHub.settle()
        assertEquals(context.getString(R.string.notification_access_cancellation_title), view(R.id.confirm_title).text.toString())
        // Confirming there turns access off and logs the disabled event.
        view(R.id.confirm_content_button).performClick()
        assertFalse(access.enabled)
        assertTrue("notification_access_disabled" in hub.analytics.events)
    }

    @Test fun theDotsDialogOpensTheLaunchersNotificationSettings() {
        show { showDotsBadgingDialog() }
        view(R.id.confirm_content_button).performClick()
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, started().action)
        assertTrue("notif_badging_dialog_positive" in hub.analytics.events)
    }

    @Test fun theBrokenDialogLinksTheMakersHelpPage() {
        show { showBrokenNotificationsDialog() }
        assertTrue(view(R.id.confirm_message).text.contains("dontkillmyapp.com"))
        assertEquals(context.getString(R.string.dialog_notifications_broken_button_link), view(R.id.confirm_content_button).text.toString())
        // manufacturerUrl is read after each setManufacturer call, so it follows the current build
        // value: a manufacturer with its own page gets that page in lower case, and any other gets
        // the general page.
        ShadowBuild.setManufacturer("Samsung")
        assertEquals("https://dontkillmyapp.com/samsung", NotificationDialogFactory.DontKillMyAppLinks.manufacturerUrl)
        ShadowBuild.setManufacturer("Acme")
        assertEquals("https://dontkillmyapp.com/general", NotificationDialogFactory.DontKillMyAppLinks.manufacturerUrl)
    }

    @Test fun theLogShowsTheAppOfTheLatestNotification() {
        // One queued notification from a mail package; the log shows that notification's package
        // name as its message.
        hub.notificationHost.enqueue(item(sbn(1, pkg = "com.example.mail")))
        show { showNotificationLog() }
        assertEquals(context.getString(R.string.dialog_notif_log_title), view(R.id.confirm_title).text.toString())
        assertEquals("com.example.mail", view(R.id.confirm_message).text.toString())
    }

    @Test fun withNothingQueuedTheLogIsReportedUnavailable() {
        // With an empty queue no dialog opens and a toast reports the log as unavailable.
        show { showNotificationLog() }
        assertEquals(context.getString(R.string.error_log_unavailable), ShadowToast.getTextOfLatestToast())
        assertFalse(hub.dialogManager.hasDialog)
    }

    @Test fun refreshingWithAccessGrantedAsksTheSystemToBindTheListener() {
        Settings.Secure.putString(context.contentResolver, "enabled_notification_listeners",
            ComponentName(context, NotificationListener::class.java).flattenToString())
        // The count is read through a static method on the shadow, so the test compares against
        // the value before the refresh.
        val before = ShadowNotificationListenerService.getRebindRequestCount()
        factory.refreshAccessState()
        // The rebind request happens asynchronously, so the test waits for the count to rise by
        // one.
        assertTrue(TestHub.idleUntil { ShadowNotificationListenerService.getRebindRequestCount() == before + 1 })
    }
}
