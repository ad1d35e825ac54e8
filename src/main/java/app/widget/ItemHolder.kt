package app.widget

import androidx.recyclerview.widget.RecyclerView

/** Forwards item changes to the adapter of the list currently shown, if any. */
class ItemHolder {
    var adapter: RecyclerView.Adapter<*>? = null

    fun notifyItemChanged(position: Int) {
        adapter?.notifyItemChanged(position)
    }
}
