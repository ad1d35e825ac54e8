package dralalio.launcher.shortcut

import android.content.Context
import android.os.Process
import android.os.UserHandle
import android.os.UserManager

/** The device's user profiles as the shortcut code needs them; rows keep users by serial number. */
class UserStore(context: Context) {
    private val userManager = context.getSystemService(UserManager::class.java)

    /** Every profile of this device user (the user itself and e.g. a work profile). */
    val users: List<UserHandle> get() = userManager.userProfiles

    /** The user this process runs as. */
    val processUser: UserHandle get() = Process.myUserHandle()

    /** Serial number of the current user. */
    val currentUser: Long get() = getUserSerial(processUser)

    fun getUserSerial(user: UserHandle): Long = userManager.getSerialNumberForUser(user)

    /** A profile is enabled while it is running and unlocked (not a quiet work profile). */
    fun isUserEnabled(user: UserHandle): Boolean =
        userManager.isUserRunning(user) && !userManager.isQuietModeEnabled(user)
}
