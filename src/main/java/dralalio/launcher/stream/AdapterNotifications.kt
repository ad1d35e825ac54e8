package dralalio.launcher.stream

import androidx.recyclerview.widget.RecyclerView

// The adapter notifications the post list callback sends, under the names it calls them by.

/** [count] items changed at [position]. */
fun RecyclerView.Adapter<*>.wq08gFXe0tcMGOi6(position: Int, count: Int) = notifyItemRangeChanged(position, count)

/** [count] items were inserted at [position]. */
fun RecyclerView.Adapter<*>.hUztJWtFph0FN8KpVi6H(position: Int, count: Int) = notifyItemRangeInserted(position, count)

/** An item moved. */
fun RecyclerView.Adapter<*>.d2yPYP1TrX6E(fromPosition: Int, toPosition: Int) = notifyItemMoved(fromPosition, toPosition)

/** [count] items were removed at [position]. */
fun RecyclerView.Adapter<*>.RuhX9u20tdglffS7fsIoqTAd59SL(position: Int, count: Int) = notifyItemRangeRemoved(position, count)
