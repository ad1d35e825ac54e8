package app.widget

import android.os.UserHandle

/**
 * An app as one user sees it: package name plus user. Two handles are equal when both match.
 */
class UserHandle2(val packageName: String, val user: UserHandle) {
    /** Class name when the handle names one component (a widget provider), else null. */
    private var className: String? = null
    /** Serial number of [user], when known. */
    private var serial: Long = -1L

    /**
     * [name] is a package name or a flattened component; [serialNumber] picks the profile (this
     * one when no profile has it).
     */
    constructor(core: dralalio.launcher.core.LauncherContext, name: String, serialNumber: Long) : this(
            android.content.ComponentName.unflattenFromString(name)?.packageName ?: name,
            core.dbAccess.getUserHandle(serialNumber) ?: android.os.Process.myUserHandle()) {
        className = android.content.ComponentName.unflattenFromString(name)?.className
        serial = serialNumber
    }

    /** The app of [component] for the user with [serialNumber]. */
    constructor(core: dralalio.launcher.core.LauncherContext, serialNumber: Long, component: android.content.ComponentName) :
            this(core, if (component.className.isEmpty()) component.packageName else component.flattenToString(), serialNumber)

    /** The platform handle of the user. */
    val handle: UserHandle get() = user

    /** The user's serial number, or -1 when this handle was made without one. */
    fun serialNumber(): Long = serial

    fun component(): android.content.ComponentName = android.content.ComponentName(packageName, className ?: "")

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is UserHandle2) return false
        return packageName == other.packageName && user == other.user
    }

    override fun hashCode(): Int = 31 * packageName.hashCode() + user.hashCode()

    override fun toString(): String = "$packageName/$user"
}
