package common

import android.content.Intent

/** Lets the intent be started from the application context, in a task of its own. */
fun Intent.addLauncherFlags(): Intent = addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
