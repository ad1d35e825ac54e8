package common

import androidx.room.util.appendPlaceholders as roomAppendPlaceholders
import androidx.room.util.newStringBuilder as roomNewStringBuilder

/** Builds SQL text with a variable number of placeholders. */
object SqlStrings {
    @JvmStatic
    fun newStringBuilder(): StringBuilder = roomNewStringBuilder()

    /** Appends `count` comma-separated `?` placeholders. */
    @JvmStatic
    fun appendPlaceholders(builder: StringBuilder, count: Int) = roomAppendPlaceholders(builder, count)
}
