/*
 * Shows an IconItem's cleaned label and icon in the home list. Binding compares the loader's
 * current drawable with the one the holder already shows. If they differ, it loads one by id in a
 * coroutine on the launcher context and sets it on the holder only if the holder still exists.
 */
package dralalio.launcher.icon

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import dralalio.launcher.ui.HomeListRow
import dralalio.launcher.core.LauncherContext
import dralalio.launcher.util.LauncherUtil
import dralalio.launcher.util.TextUtils
import java.lang.ref.WeakReference
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import app.widget.BaseItem
import app.widget.ExpandButtonModel
import app.widget.ItemModels

class CustomIconHolder(
    context: LauncherContext,
    private val iconLoader: CatalogIconLoader,
    val item: IconItem) : BaseItem(context, 15), HomeListRow {

    override val layoutRes: Int get() = dralalio.launcher.R.layout.home_tile_custom_icon

    override fun createHolder(parent: ViewGroup): ItemModels.Base =
        ExpandButtonModel(LayoutInflater.from(parent.context).inflate(layoutRes, parent, false))

    /**
     * Label cleaning runs through lazyUi and is read back only through labelText.
     */
    private val label = LauncherUtil.lazyUi { TextUtils.clean(item.label, false) }

    override fun bindItem(m: ItemModels.Base) {
        // Only the ExpandButtonModel that createHolder builds is accepted; any other model throws
        // IllegalArgumentException.
        require(m is ExpandButtonModel)
        val iconDrawable = iconLoader.getDrawable(item)
        m.textView.text = labelText
        if (m.isSameIcon(iconDrawable)) {
            return
        }
        // The holder may be recycled before the icon has been loaded
        val holderRef = WeakReference(m)
        // The job is stored on the holder, so a later bind or the holder itself can reach this
        // load.
        m.job = launcherContext.launch {
            val drawable = iconLoader.loadDrawable(item.id)
            // A null result is dropped, and isActive turns false once the job is cancelled, so a
            // cancelled load leaves the view untouched.
            if (drawable != null && isActive) {
                holderRef.get()?.setIcon(drawable)
            }
        }
    }

    override fun onAttach(m: ItemModels.Base, view: View) {
        super.onAttach(m, view)
        // Attaching points the shared loader at this row's item, so the most recently attached row
        // wins.
        iconLoader.item = item
    }

    private val labelText: CharSequence
        get() = label.value
}
