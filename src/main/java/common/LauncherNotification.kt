package common

import android.view.View
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import dralalio.launcher.core.AppCore

/**
 * A notice shown inside the launcher's home screen: a text, an optional button and an icon; a tap
 * runs [onClick] with the tapped view.
 */
class LauncherNotification(
    val host: Host,
    @StringRes textRes: Int = 0,
    val text: CharSequence = host.appCore.context.getText(textRes),
    @StringRes val buttonRes: Int = 0,
    @DrawableRes val iconRes: Int = 0,
    private val onClick: (LauncherNotification, View?) -> Unit
) {
    /** Where notices are shown. */
    interface Host {
        val appCore: AppCore
    }

    /** Decides whether its notices of a type are due and creates them; posted on the event bus. */
    interface Source {
        fun shouldShow(type: NotificationType): Boolean

        fun createNotification(type: NotificationType, host: Host): LauncherNotification
    }

    fun click(view: View?) = onClick(this, view)
}
