package app.widget

import android.content.Intent

/** Starts the activity in its own task, as a start from outside an activity needs. */
fun Intent.addNewTask(): Intent = addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
