package app.widget

import dralalio.launcher.core.LauncherContext
import dralalio.launcher.scrollbar.SectionKey

/**
 * A list item with a stable id and its own row layout; bind fills the row.
 */
abstract class ItemModel(host: LauncherContext, index: Int, key: Long) : BaseItem(host, index, key) {

    private var section: SectionKey = SectionKey.empty()

    /** What the row shows, for items that carry a data object. */
    open val data: Any?
        get() = null

    val appContext
        get() = host.appContext

    constructor(host: LauncherContext, index: Int, data: Any?, key: Long, section: SectionKey) : this(host, index, key) {
        this.section = section
    }

    override val scrollbar: SectionKey get() = section

    open fun getStableId(): Long = key

    /** The layout of the row; 0 for items whose row the adapter builds itself. */
    open fun getLayoutId(): Int = 0

    abstract fun bind(holder: ItemModels.Base)

    override fun bindItem(m: ItemModels.Base) = bind(m)
}
