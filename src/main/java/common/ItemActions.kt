package common

import android.view.View
import app.widget.ItemModels

/** The touch actions of a list item: a tap on its row and a long press. */
interface ItemActions {
    fun onAttach(v: ItemModels.Base, shadow: View)

    fun onItemLongClick(m: ItemModels.Base, view: View): Boolean
}
