package common

import android.os.UserHandle

interface UserProfileChecker {
    /**
     * True when the user is a managed (work) profile, false when it is not, null when it cannot
     * be told.
     */
    fun isManagedProfile(user: UserHandle): Boolean?
}
