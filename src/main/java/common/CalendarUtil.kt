package common

import java.util.Calendar

object CalendarUtil {
    /** Drops the minutes, seconds and milliseconds, leaving the start of the current hour. */
    fun normalize(calendar: Calendar) {
        calendar.set(Calendar.MINUTE, 0)
        calendar.set(Calendar.SECOND, 0)
        calendar.set(Calendar.MILLISECOND, 0)
    }
}
