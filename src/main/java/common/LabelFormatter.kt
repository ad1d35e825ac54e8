package common

import android.os.UserHandle

/** Formats item labels per user profile and maps profiles to their serial numbers. */
interface LabelFormatter {
    fun formatLabel(label: CharSequence, user: UserHandle): String

    fun getSerialNumber(user: UserHandle): Long
}
