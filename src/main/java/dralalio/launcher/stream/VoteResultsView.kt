/*
 * Shows a post's vote options as radio buttons in a sibling LinearLayout and, once one is tapped,
 * hides them and draws one horizontal bar per option whose length is that option's share of the
 * votes. bind must run first: it clears the previous content, fills the buttons and either asks
 * the model for votes or builds the bars at once. Tapping sends the vote, fades the buttons out,
 * shows this view and animates a shared progress value that onDraw turns into staggered bar
 * growth.
 */
package dralalio.launcher.stream

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.transition.Fade
import android.transition.TransitionManager
import android.util.AttributeSet
import android.util.SparseArray
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RadioButton
import androidx.core.content.ContextCompat
import dralalio.launcher.R
import dralalio.launcher.backend.model.common.VoteOption

class VoteResultsView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet?, defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    private var postItem: PostItem? = null
    private var model: StreamModel? = null

    private val optionsById = SparseArray<VoteOption>()
    /**
     * Found through the parent, so the parent must be a FrameLayout that holds this list; the
     * lookup first runs in bind or reset.
     */
    private val voteItemsLayout: LinearLayout by lazy {
        (this@VoteResultsView.parent as FrameLayout).findViewById<LinearLayout>(R.id.stream_vote_items)
    }
    private var bars = VoteBarState()

    /**
     * Bars are round-capped strokes 24dp thick, so each bar is a line drawn with this paint.
     */
    private val linePaint = Paint().apply {
        color = ContextCompat.getColor(context, R.color.stream_line)
        isAntiAlias = true
        strokeWidth = resources.displayMetrics.density * 24
        strokeCap = Paint.Cap.ROUND
    }

    private fun onVoteOptionSelected(view: View) {
        val option = optionsById[view.id]
        val post = postItem
        if (option != null && post != null) {
            model?.vote(post.post.id, option.id)
        }
        // The delayed transition must start before the visibility changes so that the swap from
        // buttons to bars fades.
        TransitionManager.beginDelayedTransition(parent as ViewGroup, Fade())
        voteItemsLayout.visibility = View.INVISIBLE
        visibility = View.VISIBLE

        ValueAnimator.ofFloat(0f, 1f).apply {
            // Each bar adds 600 ms, so three bars animate over 1800 ms after a 250 ms delay.
            duration = bars.count * 600L
            addUpdateListener {
                bars.progress = animatedValue as Float
                invalidate()
            }
            startDelay = 250L
        }.start()
    }

    private fun rebuildBars() {
        val post = postItem ?: return
        val votes = post.votes ?: return
        // Bars follow the options' order, so each stands beside its own option.
        val options = post.post.options.orEmpty()
        // Each bar's count comes from the option's id, and total is their sum, so bar lengths are
        // shares of all votes.
        val votesArr = IntArray(options.size) { votes.get(options[it].id) }

        bars = VoteBarState(
            votes = votesArr,
            total = votesArr.sum()
        )
    }

    fun bind(postItem: PostItem, model: StreamModel) {
        reset()

        this.postItem = postItem
        this.model = model

        val post = postItem.post
        val options = post.options ?: listOf()

        for (option in options) {
            // Generated ids let a click be traced back to its option through optionsById.
            val id = View.generateViewId()
            optionsById.put(id, option)

            val dataString = option.data.toString()
            RadioButton(context).apply {
                this.id = id
                text = dataString
                setOnClickListener(this@VoteResultsView::onVoteOptionSelected)
            }.also { itemView ->
                voteItemsLayout.addView(itemView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            }
        }

        if (postItem.votes == null) {
            model.requestVotesForPost(post.id)
        } else {
            rebuildBars()
        }
    }

    fun reset() {
        visibility = View.GONE
        postItem = null
        model = null
        optionsById.clear()
        // A recycled tile starts again with no options, no bars and the options shown.
        bars = VoteBarState()
        voteItemsLayout.removeAllViews()
        voteItemsLayout.visibility = View.VISIBLE
    }

    override fun onDraw(canvas: Canvas) {
        // Splits the height into two slots per option and centres bar i in slot 2i+1: with height
        // 300 and three options, spacing is 50 and bars sit at y 50, 150 and 250.
        val spacing = height.toFloat() / (optionsById.size() * 2)

        for (i in bars.votes.indices) {
            val perc = bars.getBarLength(i)
            val startX = 16f * resources.displayMetrics.density
            // The bar starts 16dp in and can run to 16dp short of the right edge at a full share.
            val endX = startX + ((width - 2 * startX) * perc)
            val startY = spacing * (i * 2 + 1)
            val endY = startY

            canvas.drawLine(startX, startY, endX, endY, linePaint)
        }
    }

    class VoteBarState(
        val votes: IntArray = IntArray(0),
        private val total: Int = 0
    ) {
        var progress = 0f

        private val interpolator = AccelerateDecelerateInterpolator()

        val count: Int
            get() = this.votes.size

        // Bars grow one after another: each one starts later by its index.
        fun getBarLength(index: Int): Float {
            val count = count.toFloat() - 1
            // With three bars count is 2 and each bar starts 0.25 later; at progress 0.5 bar 0 is
            // full and bar 1 is at half its timeline.
            val startDelay = (count - 1) / (count * count)
            val offset = index * startDelay
            val animOffset = (count * (progress - offset)).coerceIn(0f, 1f)
            val t = interpolator.getInterpolation(animOffset)

            return (votes[index].toFloat() / total) * t
        }
    }
}
