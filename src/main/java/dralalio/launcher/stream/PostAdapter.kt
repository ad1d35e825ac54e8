/*
 * Shows stream posts in a RecyclerView. The posts are held in a SortedList whose callback keeps
 * them newest first and turns each list change into the matching adapter notify call. Content
 * therefore changes through the list that getPosts returns. Each row inflates a base tile and
 * inserts a tile for its view type at index 0. View type 3 gets a VoteViewHolder, whose results
 * view is bound together with the StreamModel.
 */
package dralalio.launcher.stream

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SortedList
import dralalio.launcher.R
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Date

class PostAdapter(private val listener: StreamModel) : RecyclerView.Adapter<PostAdapter.PostViewHolder>() {

    companion object {
        /**
         * One instance is shared by every adapter and uses the default locale's date style.
         */
        private val dateFormat: DateFormat = SimpleDateFormat.getDateInstance()
    }

    private val items: SortedList<PostItem> = SortedList<PostItem>(PostItem::class.java, SortedListCallback())

    fun getPosts(): SortedList<PostItem> = items

    override fun getItemCount() = items.size()

    /**
     * The item's viewType selects the tile layout in onCreateViewHolder, and any value other than
     * 1 to 4 throws IllegalArgumentException there.
     */
    override fun getItemViewType(position: Int) = items[position].viewType

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) : PostViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val baseView = inflater.inflate(R.layout.stream_tile_base, parent, false) as ViewGroup
        // The tile for the post type goes in front of the base tile's views
        baseView.addView(inflater.inflate(when (viewType) {
            2 -> R.layout.stream_tile_article
            3 -> R.layout.stream_tile_vote
            4 -> R.layout.stream_tile_giveaway
            1 -> R.layout.stream_tile_chiplet
            else -> throw IllegalArgumentException("Invalid PostType")
        }, baseView, false), 0)
        return when (viewType) {
            3 -> VoteViewHolder(baseView)
            else -> PostViewHolder(baseView)
        }
    }

    override fun onBindViewHolder(holder: PostViewHolder, position: Int) {
        holder.titleView.text = items[position].post.title
        holder.dateView.text = dateFormat.format(Date(items[position].post.timestamp))
        // Only the row at the last position hides its separator, using INVISIBLE so the row keeps
        // its height.
        holder.separatorLine.visibility = if(position != itemCount - 1) View.VISIBLE else View.INVISIBLE

        if (holder is VoteViewHolder) {
            // Only vote rows bind their results view, and they pass the listener so it can be
            // reached from the results view.
            holder.resultsView.bind(items[position], listener)
        }
    }

    /**
     * Holds the date, title and separator line of a post tile.
     */
    open class PostViewHolder(tileView: View) : RecyclerView.ViewHolder(tileView) {

        val dateView: TextView = tileView.findViewById(R.id.stream_date)
        val titleView: TextView = tileView.findViewById(R.id.stream_title)
        val separatorLine = tileView.findViewById<View>(R.id.stream_separator_line)
    }

    /**
     * Holder for vote tiles, which also show the vote results.
     */
    class VoteViewHolder(tileView: View) : PostViewHolder(tileView) {

        val resultsView: VoteResultsView = tileView.findViewById(R.id.stream_vote_results)
    }

    /**
     * Keeps the posts sorted by timestamp, newest first, and passes list changes on to the adapter.
     */
    inner class SortedListCallback : SortedList.Callback<PostItem>() {

        /**
         * Relies on PostItem's equals to decide whether a matched row needs rebinding.
         */
        override fun areContentsTheSame(oldItem: PostItem, newItem: PostItem) = oldItem == newItem

        /**
         * Two items count as the same post when they are one instance or share both title and
         * timestamp. This decides whether an add replaces a row or inserts a new one.
         */
        override fun areItemsTheSame(item1: PostItem, item2: PostItem) = item1 === item2 ||
                (item1.post.title == item2.post.title && item1.post.timestamp == item2.post.timestamp)

        override fun onChanged(position: Int, count: Int) {
            notifyItemRangeChanged(position, count)
        }

        /**
         * The comparison is negated to sort newest first. Worked case: timestamps 200 and 100 give
         * compareTo 1, negated to -1, so 200 sorts first.
         */
        override fun compare(item1: PostItem, item2: PostItem) = -item1.post.timestamp.compareTo(item2.post.timestamp)

        override fun onInserted(position: Int, count: Int) {
            notifyItemRangeInserted(position, count)
        }

        override fun onMoved(fromPosition: Int, toPosition: Int) {
            notifyItemMoved(fromPosition, toPosition)
        }

        override fun onRemoved(position: Int, count: Int) {
            notifyItemRangeRemoved(position, count)
        }
    }
}
