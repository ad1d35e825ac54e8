package dralalio.launcher.shortcut

import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.widget.ImageView
import android.widget.TextView
import app.widget.BaseItem
import app.widget.ItemModels
import app.widget.ShortcutHelper
import app.widget.UserHandle2
import dralalio.launcher.R
import dralalio.launcher.core.LauncherContext
import dralalio.launcher.savesystem.SaveSystem
import dralalio.launcher.scrollbar.CharKey
import dralalio.launcher.scrollbar.SectionKey
import dralalio.launcher.ui.HomeListRow

/**
 * The header of one app's group in the shortcut preview: the app's icon (badged for its user)
 * and label. [title] is the label as items are sorted by it.
 */
class AppHeaderItem(
    host: LauncherContext,
    private val packageManager: PackageManager,
    private val applicationInfo: ApplicationInfo,
    private val user: UserHandle2,
    shortcutHelper: ShortcutHelper,
    @Suppress("UNUSED_PARAMETER") saveSystem: SaveSystem
) : BaseItem(host, 0), HomeListRow {

    private val label: CharSequence = applicationInfo.loadLabel(packageManager)

    val title: String = shortcutHelper.allocateName(label.toString())

    override val scrollbar: SectionKey = CharKey(label)

    override val layoutRes: Int get() = R.layout.home_item_app

    override fun bindItem(m: ItemModels.Base) {
        val icon = packageManager.getUserBadgedIcon(applicationInfo.loadIcon(packageManager), user.user)
        m.view.findViewById<ImageView>(R.id.item_icon)?.setImageDrawable(icon)
        m.view.findViewById<TextView>(R.id.item_label)?.text = label
    }
}
