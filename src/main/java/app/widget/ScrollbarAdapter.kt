package app.widget

import common.DbAccess
import dralalio.launcher.R
import dralalio.launcher.ui.HomeListRow
import dralalio.launcher.core.LauncherContext

/**
 * The first row of a preview list: it holds the space above the items and belongs to no section,
 * so the fast-scroll bar starts below it.
 */
class ScrollbarAdapter(host: LauncherContext, visible: Boolean = true) : BaseItem(host, 0), HomeListRow {

    /** An empty header row makes the space. */
    override val layoutRes: Int get() = R.layout.home_item_header

    init {
        setVisible(visible)
    }

    constructor(host: LauncherContext, @Suppress("UNUSED_PARAMETER") dbAccess: DbAccess) : this(host, true)

    /** The row has no content of its own. */
    override fun bindItem(m: ItemModels.Base) = Unit
}
