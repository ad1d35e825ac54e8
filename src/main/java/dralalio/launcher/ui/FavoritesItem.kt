/*
 * Rebuilds the favourites strip on each bind: one icon view per app in the given list, labelled
 * for accessibility. A tap starts that app's main activity for the app's user, with the tapped
 * icon's bounds as the launch source. The empty-state text shows only while the list is empty.
 */
package dralalio.launcher.ui

import android.content.pm.LauncherApps
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.isVisible
import app.widget.BaseItem
import app.widget.ItemModels
import app.widget.ViewAnimations
import dralalio.launcher.R
import dralalio.launcher.core.LauncherContext
import dralalio.launcher.scrollbar.SectionKey

/** Row of the starred apps' icons at the top of the home list; a tap on an icon starts the app. */
class FavoritesItem(host: LauncherContext, private val apps: List<AppEntry>) : BaseItem(host, 0), HomeListRow {

    override val layoutRes: Int get() = R.layout.home_item_favorites

    override val scrollbar: SectionKey get() = host.scrollbarHelper.favoriteItem

    override fun bindItem(m: ItemModels.Base) {
        val strip = m.view.findViewById<ViewGroup>(R.id.favorites_strip)
        m.view.findViewById<TextView>(R.id.favorites_empty)?.isVisible = apps.isEmpty()
        // Views from an earlier bind of this recycled row are dropped, else icons would pile up.
        strip.removeAllViews()
        val inflater = LayoutInflater.from(m.view.context)
        for (app in apps) {
            val icon = inflater.inflate(R.layout.home_item_favorite_icon, strip, false) as ImageView
            icon.setImageDrawable(app.icon)
            icon.contentDescription = app.label
            icon.setOnClickListener { view ->
                view.context.getSystemService(LauncherApps::class.java)
                    .startMainActivity(app.component, app.user, ViewAnimations.getSourceBounds(view), null)
            }
            strip.addView(icon)
        }
    }
}
