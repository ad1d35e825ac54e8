package dralalio.launcher.notification

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.util.Patterns
import androidx.core.app.RemoteActionCompat
import androidx.core.graphics.drawable.IconCompat
import java.util.regex.Pattern

/**
 * Finds links, e-mail addresses and phone numbers in a notification's text and turns each distinct
 * one into an action that opens it.
 */
object ActionExtractor {

    private class Kind(val pattern: Pattern, val icon: Int, val intent: (String) -> Intent)

    private val kinds = listOf(
        Kind(Patterns.WEB_URL, android.R.drawable.ic_menu_view) { found ->
            val url = if (found.contains("://")) found else "http://$found"
            Intent(Intent.ACTION_VIEW, Uri.parse(url))
        },
        Kind(Patterns.EMAIL_ADDRESS, android.R.drawable.ic_dialog_email) { found ->
            Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:$found"))
        },
        Kind(Patterns.PHONE, android.R.drawable.ic_menu_call) { found ->
            Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + found.filter { it.isDigit() || it == '+' }))
        },
    )

    /**
     * The actions in order of kind (links, e-mail, phone) and position. A span already taken by an
     * earlier kind (the domain of an e-mail address, say) is not matched again. The post time
     * keeps the request codes of different notifications apart.
     */
    fun collect(text: CharSequence, time: Long, context: Context): Collection<NotificationAction> {
        val actions = ArrayList<NotificationAction>()
        val seen = HashSet<String>()
        val taken = ArrayList<IntRange>()
        val flags = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) PendingIntent.FLAG_IMMUTABLE else 0
        for (kind in kinds) {
            val matcher = kind.pattern.matcher(text)
            while (matcher.find()) {
                val range = matcher.start() until matcher.end()
                if (taken.any { it.first <= range.last && range.first <= it.last }) continue
                val found = matcher.group()
                // Short digit runs (times, counts) are not phone numbers.
                if (kind.pattern === Patterns.PHONE && found.count { it.isDigit() } < 5) continue
                taken.add(range)
                if (!seen.add(found)) continue
                val intent = kind.intent(found).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                val pending = PendingIntent.getActivity(context, (time + actions.size).toInt(), intent, flags)
                val compat = RemoteActionCompat(IconCompat.createWithResource(context, kind.icon), found, found, pending)
                actions.add(NotificationAction.fromRemoteAction(compat, context))
            }
        }
        return actions
    }
}
