/*
 * Holds one API-level check, computed once at class load.
 */
package dralalio.launcher.util

import android.os.Build

object ApiLevel {
    /** android.content.pm.ShortcutInfo exists from Android 7.1. */
    val shortcutApi: Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1
}
