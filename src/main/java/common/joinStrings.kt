package common

import android.content.Context
import androidx.annotation.StringRes

/** The strings of [parts] joined by the string [separator]. */
fun joinStrings(context: Context, @StringRes separator: Int, @StringRes vararg parts: Int): String =
    parts.joinToString(context.getString(separator)) { context.getString(it) }
