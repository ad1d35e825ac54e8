package app.widget

import android.os.Build

/** Inline message images (data uris on MessagingStyle messages, readable by listeners from Android 9). */
object Messaging {
    val isEnabled: Boolean
        get() = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P
}
