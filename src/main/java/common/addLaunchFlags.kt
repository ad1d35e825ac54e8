package common

import android.content.Intent

/** Adds the new-task flag when [add] is true. */
fun Intent.addLaunchFlags(add: Boolean): Intent = if (add) setNewTask() else this
