package dralalio.launcher.util

import android.os.Build

/** True when the running Android version is at least Lollipop (21). */
val isApi21: Boolean get() = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP

/** True when the running Android version is at least Marshmallow (23). */
val isApi23: Boolean get() = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M

/** True when the running Android version is at least Oreo (26). */
val isApi26: Boolean get() = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
