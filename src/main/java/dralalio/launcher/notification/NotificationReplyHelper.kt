package dralalio.launcher.notification

import android.app.PendingIntent
import android.app.RemoteInput
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle

/**
 * Answers a notification's reply action: a smart reply is sent straight to the app through the
 * action's remote input; the reply chip itself opens the conversation in the app.
 */
class NotificationReplyHelper(private val context: Context) {

    /** Opens the notification's conversation, where the reply can be written; false if it has none. */
    fun openConversation(reply: MessagingStyleData): Boolean {
        val contentIntent = reply.item.notification.contentIntent ?: return false
        return try {
            contentIntent.send()
            true
        } catch (e: PendingIntent.CanceledException) {
            false
        }
    }

    /** Sends the text as the reply's remote input result; false if the app's intent is gone. */
    fun sendReply(reply: MessagingStyleData, text: CharSequence): Boolean {
        val results = Bundle()
        results.putCharSequence(reply.reply.resultKey, text)
        val fillIn = Intent()
        RemoteInput.addResultsToIntent(arrayOf(reply.reply), fillIn, results)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            RemoteInput.setResultsSource(fillIn, RemoteInput.SOURCE_CHOICE)
        }
        return try {
            reply.intent.send(context, 0, fillIn)
            true
        } catch (e: PendingIntent.CanceledException) {
            false
        }
    }
}
