package common

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle

/** Starts activities from any context; outside an activity they start in a new task. */
object ActivityStarter {
    fun startActivity(context: Context, intent: Intent, options: Bundle?) {
        if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent, options)
    }

    fun startActivities(context: Context, intents: Array<Intent>, options: Bundle?) {
        if (context !is Activity) intents.firstOrNull()?.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivities(intents, options)
    }
}
