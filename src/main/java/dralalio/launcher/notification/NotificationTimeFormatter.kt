package dralalio.launcher.notification

import android.content.Context
import android.text.format.DateFormat
import java.util.Date

/**
 * Formats a notification time as the device's short time of day.
 */
class NotificationTimeFormatter(private val context: Context, private val time: Long) {
    fun format(): CharSequence = DateFormat.getTimeFormat(context).format(Date(time))
}
