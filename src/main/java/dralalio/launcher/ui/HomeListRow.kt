package dralalio.launcher.ui

import android.view.LayoutInflater
import android.view.ViewGroup
import app.widget.ItemModels

/** A list item that names the layout of its row. */
interface HomeListRow {
    val layoutRes: Int

    /** The holder of the row; an item that binds a holder of its own kind makes it here. */
    fun createHolder(parent: ViewGroup): ItemModels.Base =
        ItemModels.Base(LayoutInflater.from(parent.context).inflate(layoutRes, parent, false))
}
