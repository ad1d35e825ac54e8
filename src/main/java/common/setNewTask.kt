package common

import android.content.Intent

/** Starts the target in a new task, as needed when starting from a non-activity context. */
fun Intent.setNewTask(): Intent = addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
