/*
 * Binds an AppEntry to a home_item_app row. Listeners are set in bindItem, so every bind replaces
 * those of the row that used the view before.
 */
package dralalio.launcher.ui

import android.content.pm.LauncherApps
import android.widget.ImageView
import android.widget.TextView
import app.widget.BaseItem
import app.widget.ItemModels
import app.widget.ViewAnimations
import dralalio.launcher.R
import dralalio.launcher.core.LauncherContext
import dralalio.launcher.scrollbar.CharKey
import dralalio.launcher.scrollbar.SectionKey
import dralalio.launcher.util.DialogUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/** Row of one launchable app: its icon and label; a tap starts it and counts its usage, a long press offers its options. */
class AppItem(host: LauncherContext, index: Int, val entry: AppEntry, private val favorites: Favorites) :
    BaseItem(host, index), HomeListRow {

    /**
     * The section is the whole trimmed, upper-cased label, e.g. " maps" becomes "MAPS".
     */
    private val section = CharKey(entry.label.toString().trim().uppercase())

    override val layoutRes: Int get() = R.layout.home_item_app

    override val scrollbar: SectionKey get() = section

    override fun bindItem(m: ItemModels.Base) {
        m.view.findViewById<ImageView>(R.id.item_icon)?.setImageDrawable(entry.icon)
        // The icon is scaled after its drawable is set, on the same view.
        m.view.findViewById<ImageView>(R.id.item_icon)?.let { host.iconManager.scaleIconView(it) }
        m.view.findViewById<TextView>(R.id.item_label)?.text = entry.label
        m.view.findViewById<TextView>(R.id.item_label)?.let { host.currentFont().applyTo(it) }
        m.view.setOnClickListener { view ->
            val launcherApps = view.context.getSystemService(LauncherApps::class.java)
            // The row's bounds on screen let the system start the launch animation from the tapped
            // row.
            launcherApps.startMainActivity(entry.component, entry.user, ViewAnimations.getSourceBounds(view), null)
            // The usage count is written on the IO dispatcher, after the start request, so the
            // database write stays off the main thread.
            host.launch(Dispatchers.IO) { host.database.appDao.addUsage(entry.id) }
        }
        m.view.setOnLongClickListener {
            DialogUtil.showAppOptions(host, entry)
            // Returning true consumes the long press, so no click follows it.
            true
        }
    }
}
