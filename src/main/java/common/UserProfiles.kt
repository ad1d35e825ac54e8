package common

import android.content.Context
import android.os.Build
import android.os.Process
import android.os.UserManager

/** The user profiles (personal, work) of this device user. */
class UserProfiles(context: Context) {
    private val userManager = context.getSystemService(Context.USER_SERVICE) as UserManager

    /** Serial number of the profile this process runs in. */
    fun serialNumber(): Long = userManager.getSerialNumberForUser(Process.myUserHandle())

    /** Whether the profile with [serial] exists and its apps can run (not switched off, unlocked). */
    fun isEnabled(serial: Long): Boolean {
        val user = userManager.getUserForSerialNumber(serial) ?: return false
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && !userManager.isUserUnlocked(user)) return false
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && userManager.isQuietModeEnabled(user)) return false
        return true
    }
}
