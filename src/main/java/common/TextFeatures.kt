package common

import app.widget.Messaging

object TextFeatures {
    /** Whether images attached to messages are shown inline in the notification text. */
    fun supportsMessageImages(): Boolean = Messaging.isEnabled
}
