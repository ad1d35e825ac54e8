package dralalio.launcher.stream

import androidx.recyclerview.widget.SortedList

/** A [SortedList.Callback] whose steps the post adapter implements under its own names. */
abstract class PostListCallback<T> : SortedList.Callback<T>() {
    /** Whether the two items show the same content. */
    abstract fun JyTV5TufQkKo4aMeBJ3sAnQM(item1: T, item2: T): Boolean

    /** Whether the two items are the same post. */
    abstract fun E6RBWLzNGOTyS97kIDKLF(oldItem: T, newItem: T): Boolean

    /** [count] items changed at [position]. */
    abstract fun CfdVbGy7FySj7oAHk3Bgn(position: Int, count: Int)

    /** [count] items were inserted at [position]. */
    abstract fun PvuEnIfbbGi6bXO(position: Int, count: Int)

    /** An item moved. */
    abstract fun kRGVZU50Mu6kifjOX(fromPosition: Int, toPosition: Int)

    /** [count] items were removed at [position]. */
    abstract fun rhdon5KUmHs2mI3X51Tek(position: Int, count: Int)

    override fun areContentsTheSame(oldItem: T, newItem: T): Boolean = JyTV5TufQkKo4aMeBJ3sAnQM(oldItem, newItem)

    override fun areItemsTheSame(item1: T, item2: T): Boolean = E6RBWLzNGOTyS97kIDKLF(item1, item2)

    override fun onChanged(position: Int, count: Int) = CfdVbGy7FySj7oAHk3Bgn(position, count)

    override fun onInserted(position: Int, count: Int) = PvuEnIfbbGi6bXO(position, count)

    override fun onMoved(fromPosition: Int, toPosition: Int) = kRGVZU50Mu6kifjOX(fromPosition, toPosition)

    override fun onRemoved(position: Int, count: Int) = rhdon5KUmHs2mI3X51Tek(position, count)
}
