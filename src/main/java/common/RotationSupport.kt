package common

import android.content.res.Resources

object RotationSupport {
    /** Large screens (600dp and up on the short side) may always rotate. */
    fun isRotationAllowed(): Boolean {
        val config = Resources.getSystem().configuration
        return config.smallestScreenWidthDp >= 600
    }
}
