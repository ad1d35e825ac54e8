// Stand-in for the Sesame launcher-integration bridge (ninja.sesame.lib.bridge.v1), which no
// registry serves: a shortcut as the Sesame app describes it.
package ninja.sesame.lib.bridge.v1

import android.net.Uri

class SesameShortcut(
        val id: String?,
        val packageName: String?,
        /** "suggestion", "appComponent", "quickSearch", ... */
        val type: String?,
        /** A flattened ComponentName. */
        val componentName: String?,
        val iconUri: Uri?,
        val plainLabel: String,
        val actions: List<ShortcutAction>
)
