/*
 * Builds the two fixed scrollbar entries once, from drawable and string resources: a favorites
 * entry with one icon, and a settings entry that also carries the app name and a second settings
 * icon.
 */
package dralalio.launcher.scrollbar

import android.content.Context
import app.widget.IconLoader
import dralalio.launcher.R

class ScrollbarItems(context: Context) {
    val favoriteItem: IconScrollItem
    val settingsItem: SectionKey

    init {
        favoriteItem = IconScrollItem(
                IconLoader.loadIcon(context, R.drawable.ic_round_star_border_24dp),
                "",
                SectionGroup.FAVORITES
        )

        settingsItem = IconScrollItem(
                IconLoader.loadIcon(context, R.drawable.ic_circle_small_24dp),
                context.getString(R.string.app_name_untranslated),
                SectionGroup.SETTINGS,
                IconLoader.loadIcon(context, R.drawable.ic_settings_24dp)
        )
    }
}
