/*
 * Holds one message of a messaging-style notification: its text, timestamp, sender and an optional
 * attachment given by MIME type and URI. The companion builds the messages from an array of
 * parcelables. It keeps only Bundles that contain both "text" and "time". With the modernApi flag
 * on, the sender comes from a framework Person; otherwise it is built from a plain name. The
 * attachment is read only when Messaging is enabled, and its thumbnail is loaded only when asked
 * for.
 */
package dralalio.launcher.notification

import android.app.Notification
import android.content.Context
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Bundle
import android.os.Parcelable
import androidx.core.app.Person
import app.widget.Messaging
import dralalio.launcher.util.FeatureFlags
import java.io.IOException

class MessagingStyleMessage(
    val text: CharSequence?,
    val timestamp: Long,
    val sender: Person?
) {
    private var dataMimeType: String? = null
    private var dataUri: Uri? = null

    /**
     * Returns null when there is no URI, or after printing the stack trace of an IOException or
     * SecurityException; loading uses the application context.
     */
    fun loadDataImage(context: Context): Drawable? =
        dataUri?.let { uri ->
            try {
                ThumbnailLoader.loadThumbnail(uri, context.applicationContext)
            } catch (e: IOException) {
                e.printStackTrace()
                null
            } catch (e: SecurityException) {
                e.printStackTrace()
                null
            }
        }

    /**
     * Returns the same instance so it can be chained, as fromBundle does inside apply.
     */
    fun setData(mimeType: String?, uri: Uri?): MessagingStyleMessage {
        dataMimeType = mimeType
        dataUri = uri
        return this
    }

    /**
     * Needs both a URI and a type starting with "image/": "image/png" gives true, while a null
     * type gives false.
     */
    val isImage: Boolean get() = dataUri != null && dataMimeType?.startsWith("image/") == true

    val senderName: CharSequence? get() =
        when {
            sender == null -> null
            // A sender without a name falls back to its key, which may itself be null.
            sender.name == null -> sender.key
            else -> sender.name
        }

    override fun toString(): String {
        return "AAL53xy6dtcgdkQFfw(OQLy2A=$text, OQ7nyQ6pcvk/=$timestamp, PgLkyBiv=$sender)"
    }

    companion object {
        private fun fromBundle(bundle: Bundle): MessagingStyleMessage? {
            // A missing "text" or "time" key, or a ClassCastException while reading, makes this
            // return null.
            try {
                if (bundle.containsKey("text") && bundle.containsKey("time")) {
                    val sender = if (FeatureFlags.modernApi)
                        bundle.getParcelable<android.app.Person>("sender_person")?.let { Person.fromAndroidPerson(it) }
                    else {
                        val senderName = bundle.getCharSequence("sender")
                        if (senderName != null)
                            Person.Builder().setName(senderName).build()
                        else
                            null
                    }

                    return MessagingStyleMessage(
                        bundle.getCharSequence("text"),
                        bundle.getLong("time"), sender
                    ).apply {
                        // Both "type" and "uri" must be present, or the message keeps no
                        // attachment.
                        if (Messaging.isEnabled && bundle.containsKey("type") && bundle.containsKey(
                                "uri"
                            )) {
                            setData(bundle.getString("type"), bundle.getParcelable("uri"))
                        }
                    }
                }
            } catch (e: ClassCastException) {
            }

            return null
        }

        fun getMessagesFromBundles(parcelables: Array<Parcelable>): List<MessagingStyleMessage> =
            ArrayList<MessagingStyleMessage>(parcelables.size).apply {
                for (i in parcelables.indices) {
                    if (parcelables[i] is Bundle) {
                        fromBundle(parcelables[i] as Bundle)?.let {
                            add(it)
                        }
                    }
                }
            }

        /**
         * Gives exactly the result of getMessagesFromBundles.
         */
        fun createAll(parcelables: Array<Parcelable>): List<MessagingStyleMessage> = getMessagesFromBundles(parcelables)
    }
}
