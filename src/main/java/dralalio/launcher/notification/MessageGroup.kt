package dralalio.launcher.notification

import android.content.Context
import android.graphics.drawable.Drawable
import androidx.core.app.Person
import androidx.core.graphics.drawable.IconCompat

/**
 * Consecutive messages of one sender. The sender is taken from the first message.
 */
class MessageGroup(val name: CharSequence?, first: MessagingStyleMessage) {
    val messages = ArrayList<MessagingStyleMessage>(4).apply { add(first) }

    val sender: Person? = first.sender

    fun add(message: MessagingStyleMessage) {
        messages.add(message)
    }

    /**
     * The sender's icon, or null when it has none. A resource icon is a glyph and is tinted with
     * the given colour; bitmaps and uris are shown as they are.
     */
    fun loadIcon(context: Context, color: Int): Drawable? {
        val icon = sender?.icon ?: return null
        val drawable = icon.loadDrawable(context) ?: return null
        if (icon.type == IconCompat.TYPE_RESOURCE) {
            drawable.mutate().setTint(color)
        }
        return drawable
    }
}
