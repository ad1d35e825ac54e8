// Stand-in for the Sesame launcher-integration bridge (ninja.sesame.lib.bridge.v1), which no
// registry serves: one action of a Sesame shortcut ("open", "call", "sms", "email") with the
// intent that performs it.
package ninja.sesame.lib.bridge.v1

import android.content.Intent

class ShortcutAction(
        val category: String,
        val label: String?,
        val intent: Intent
)
