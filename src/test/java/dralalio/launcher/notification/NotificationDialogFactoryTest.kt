package dralalio.launcher.notification

import android.content.ComponentName
import android.os.Looper
import android.provider.Settings
import dralalio.launcher.R
import dralalio.launcher.core.LauncherApplication
import dralalio.launcher.notification.NotificationFixtures.context
import dralalio.launcher.notification.NotificationFixtures.item
import dralalio.launcher.notification.NotificationFixtures.sbn
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBuild
import org.robolectric.shadows.ShadowNotificationListenerService
import dralalio.launcher.dialog.DialogConfig as ConfirmModel

/** J10-J14: the notification-access dialogs as the dialog manager receives them. */
@RunWith(RobolectricTestRunner::class)
class NotificationDialogFactoryTest {
    private val hub = LauncherApplication.getOrCreateInstance(context)
    private val factory = NotificationDialogFactory(DialogConfig(hub), hub)
    private val model get() = hub.dialogManager.getCurrentDialog() as ConfirmModel

    /** Both button labels, each only if the button has a handler. */
    private fun buttons() = listOf(model.positiveText to model.neutralListener, model.negativeText to model.positiveListener)
        .map { (text, handler) -> text?.toString().takeIf { handler != null } }

    @After fun tearDown() { hub.dialogManager.dismissCurrent(false); hub.notificationHost.clear() }

    @Test fun theAccessDialogOffersToAllowAccessAndToTurnNotificationsOff() {
        factory.showNotificationAccessDialog()
        assertEquals(listOf(context.getString(R.string.notification_onboarding_button_allow_notification_access),
            context.getString(R.string.button_disable)), buttons())
        assertNotNull(model.contentListener)
    }

    @Test fun theDotsDialogKeepsItsSettingsButton() {
        factory.showDotsBadgingDialog()
        assertEquals(context.getString(R.string.button_change_settings), buttons()[0])
    }

    @Test fun theBrokenDialogLinksTheMakersHelpPage() {
        factory.showBrokenNotificationsDialog()
        assertEquals(context.getString(R.string.dialog_notifications_broken_button_link), buttons()[0])
        assertTrue(model.message.toString().contains("dontkillmyapp.com"))
        ShadowBuild.setManufacturer("Samsung")
        assertEquals("https://dontkillmyapp.com/samsung", NotificationDialogFactory.DontKillMyAppLinks.manufacturerUrl)
        ShadowBuild.setManufacturer("Acme")
        assertEquals("https://dontkillmyapp.com/general", NotificationDialogFactory.DontKillMyAppLinks.manufacturerUrl)
    }

    @Test fun theLogShowsTheAppOfTheLatestNotification() {
        hub.notificationHost.enqueue(item(sbn(1, pkg = "com.example.mail")))
        factory.showNotificationLog()
        assertEquals(context.getString(R.string.dialog_notif_log_title), model.title.toString())
        assertEquals("com.example.mail", model.message.toString())
    }

    @Test fun refreshingWithAccessGrantedAsksTheSystemToBindTheListener() {
        Settings.Secure.putString(context.contentResolver, "enabled_notification_listeners",
            ComponentName(context, NotificationListener::class.java).flattenToString())
        val before = ShadowNotificationListenerService.getRebindRequestCount()
        factory.refreshAccessState()
        val end = System.currentTimeMillis() + 5_000
        while (ShadowNotificationListenerService.getRebindRequestCount() == before && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        assertEquals(before + 1, ShadowNotificationListenerService.getRebindRequestCount())
    }
}
