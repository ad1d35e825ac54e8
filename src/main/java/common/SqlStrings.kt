package common

import androidx.room.util.StringUtil

/** Builds SQL text with a variable number of placeholders. */
object SqlStrings {
    @JvmStatic
    fun newStringBuilder(): StringBuilder = StringUtil.newStringBuilder()

    /** Appends `count` comma-separated `?` placeholders. */
    @JvmStatic
    fun appendPlaceholders(builder: StringBuilder, count: Int) = StringUtil.appendPlaceholders(builder, count)
}
