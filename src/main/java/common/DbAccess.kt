package common

import android.content.Context
import android.os.Build
import android.os.Process
import android.os.UserHandle
import android.os.UserManager
import java.util.Locale

/** Access to the user profiles and labels the stored items refer to; one per process. */
class DbAccess private constructor(private val context: Context) : LabelFormatter, app.ResourceProvider {
    private val userManager = context.getSystemService(Context.USER_SERVICE) as UserManager

    /** The serial number of the profile this process runs in. */
    val settings: Long get() = getSerialNumber(Process.myUserHandle())

    /** The profile this process runs in. */
    fun getUserHandle(): UserHandle = Process.myUserHandle()

    /** The profile with [serial], or null when there is none. */
    fun getUserHandle(serial: Long): UserHandle? = userManager.getUserForSerialNumber(serial)

    @Suppress("DEPRECATION")
    fun getLocale(): Locale =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) context.resources.configuration.locales[0]
        else context.resources.configuration.locale

    /** The label as shown for [user]: badged for a work profile. */
    override fun formatLabel(label: CharSequence, user: UserHandle): String =
        context.packageManager.getUserBadgedLabel(label, user).toString()

    fun getKey(label: CharSequence, user: UserHandle): String = formatLabel(label, user)

    /** Another profile than the one this process runs in is a managed (work) profile. */
    override fun isManagedProfile(user: UserHandle): Boolean? = user != Process.myUserHandle()

    override fun getSerialNumber(user: UserHandle): Long = userManager.getSerialNumberForUser(user)

    companion object {
        @Volatile
        private var instance: DbAccess? = null

        /** One per application context (so per process on a device). */
        fun getInstance(context: Context): DbAccess {
            val appContext = context.applicationContext ?: context
            return instance?.takeIf { it.context === appContext } ?: synchronized(this) {
                instance?.takeIf { it.context === appContext } ?: DbAccess(appContext).also { instance = it }
            }
        }
    }
}
