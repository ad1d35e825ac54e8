package common

import android.content.Intent

/** Starts the target in a new task; without [includeHistory] it leaves no entry in the history. */
fun Intent.applyIntentFlags(includeHistory: Boolean = true): Intent {
    setNewTask()
    if (!includeHistory) addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY)
    return this
}
