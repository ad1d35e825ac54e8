/*
 * A RecyclerView item animator that fades added items in while sliding them up or down from a
 * vertical offset, springs moved items from their old spot to their new one, and finishes removals
 * and changes at once. animateAdd and animateMove only set start values on the view and queue the
 * holder in a pending list. runPendingAnimations then drains those lists, starts spring animations
 * and puts each holder in a running list until its completion callback takes it out. isRunning is
 * true while any of the four lists has an entry, so the callback that empties the last one sends
 * the overall finished signal.
 */
package dralalio.launcher.util

import android.annotation.SuppressLint
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import app.widget.ViewAnimations
import anim.createSpring

/**
 * Fade and slide in from bottom/top.
 */
class SlideFadeItemAnimator(
    private val addOffsetY: Float,
) : SimpleItemAnimator() {
    /**
     * Holders from animateAdd, already at alpha 0 and shifted by addOffsetY, waiting for
     * runPendingAnimations.
     */
    private val pendingAdditions = mutableListOf<RecyclerView.ViewHolder>()
    /**
     * Holders whose add springs have started; each leaves this list in its completion callback.
     */
    private val runningAdditions = mutableListOf<RecyclerView.ViewHolder>()
    /**
     * Holders from animateMove, held at their old position by a negative translation, waiting for
     * runPendingAnimations.
     */
    private val pendingMoves = mutableListOf<RecyclerView.ViewHolder>()
    private val runningMoves = mutableListOf<RecyclerView.ViewHolder>()

    companion object {
        // Sends the overall finished signal only when all four lists are empty, so each caller
        // must remove its own holder first.
        private fun SlideFadeItemAnimator.finishIfIdle() {
            if (!isRunning) {
                dispatchAnimationsFinished()
            }
        }

        // Jumps the view to its resting state and reports the add finished; endAnimations passes
        // removeFromList false so the list is not changed while it is being iterated.
        private fun SlideFadeItemAnimator.endPendingAdd(
            vh: RecyclerView.ViewHolder,
            removeFromList: Boolean,
        ) {
            vh.itemView.resetViewProperties()

            this.dispatchAddFinished(vh)

            if (removeFromList) {
                pendingAdditions.remove(vh)
            }
        }

        // Skips each spring to its end; unlike endPendingAdd, it does not call dispatchAddFinished
        // itself.
        private fun SlideFadeItemAnimator.endRunningAdd(
            vh: RecyclerView.ViewHolder,
            removeFromList: Boolean,
        ) {
            vh.itemView
                .createSpring(ViewAnimations.Alpha)
                .animation.skipToEnd()
            vh.itemView
                .createSpring(ViewAnimations.TranslationX)
                .animation.skipToEnd()
            vh.itemView
                .createSpring(ViewAnimations.TranslationY)
                .animation.skipToEnd()

            if (removeFromList) {
                runningAdditions.remove(vh)
            }
        }

        // The resting state shared by adds and moves: fully visible and not translated.
        private fun View.resetViewProperties() {
            alpha = 1f
            translationX = 0f
            translationY = 0f
        }

        private fun SlideFadeItemAnimator.endPendingMove(
            vh: RecyclerView.ViewHolder,
            removeFromList: Boolean,
        ) {
            vh.itemView.resetViewProperties()

            this.dispatchMoveFinished(vh)

            if (removeFromList) {
                pendingMoves.remove(vh)
            }
        }

        private fun SlideFadeItemAnimator.endRunningMove(
            vh: RecyclerView.ViewHolder,
            removeFromList: Boolean,
        ) {
            vh.itemView
                .createSpring(ViewAnimations.TranslationX)
                .animation.skipToEnd()
            vh.itemView
                .createSpring(ViewAnimations.TranslationY)
                .animation.skipToEnd()

            if (removeFromList) {
                runningMoves.remove(vh)
            }
        }
    }

    /**
     * Each list is checked on its own, so a holder found in several lists is ended in each of
     * them; finishIfIdle is not called here.
     */
    override fun endAnimation(item: RecyclerView.ViewHolder) {
        if (pendingAdditions.contains(item)) {
            endPendingAdd(vh = item, removeFromList = true)
        }
        if (runningAdditions.contains(item)) {
            endRunningAdd(vh = item, removeFromList = true)
        }
        if (pendingMoves.contains(item)) {
            endPendingMove(vh = item, removeFromList = true)
        }
        if (runningMoves.contains(item)) {
            endRunningMove(vh = item, removeFromList = true)
        }
    }

    /**
     * The lists are cleared only after every loop, because removing entries inside forEach would
     * break the iteration.
     */
    override fun endAnimations() {
        pendingAdditions.forEach { vh -> endPendingAdd(vh = vh, removeFromList = false) }
        runningAdditions.forEach { vh -> endRunningAdd(vh = vh, removeFromList = false) }
        pendingMoves.forEach { vh -> endPendingMove(vh = vh, removeFromList = false) }
        runningMoves.forEach { vh -> endRunningMove(vh = vh, removeFromList = false) }

        pendingAdditions.clear()
        runningAdditions.clear()
        pendingMoves.clear()
        runningMoves.clear()
    }

    override fun animateMove(
        holder: RecyclerView.ViewHolder?,
        fromX: Int,
        fromY: Int,
        toX: Int,
        toY: Int,
    ): Boolean {
        if (holder == null) return false

        val view = holder.itemView
        // The current translation is added so that a view caught in the middle of an animation
        // starts from where it is drawn; these reads must come before endAnimation, which can
        // reset translation to zero.
        var fromX = fromX + holder.itemView.translationX.toInt()
        val fromY = fromY + holder.itemView.translationY.toInt()

        endAnimation(holder)
        // Example: fromY 100 with translationY -20 gives fromY 80; with toY 200, deltaY is 120,
        // translationY is set to -120 and the spring brings it back to 0.
        val deltaX = toX - fromX
        val deltaY = toY - fromY
        // With no distance to cover, the move is reported finished and false is returned, so this
        // holder asks for no runPendingAnimations pass.
        if (deltaX == 0 && deltaY == 0) {
            dispatchMoveFinished(holder)
            return false
        }

        // keep the view at its old position so the spring can carry it to the new one
        if (deltaX != 0) {
            view.translationX = -deltaX.toFloat()
        }
        if (deltaY != 0) {
            view.translationY = -deltaY.toFloat()
        }

        pendingMoves.add(holder)
        return true
    }

    /** Removals and changes are not animated: they finish at once. */
    override fun animateRemove(holder: RecyclerView.ViewHolder): Boolean {
        dispatchRemoveFinished(holder)
        return false
    }

    override fun animateChange(
        oldHolder: RecyclerView.ViewHolder,
        newHolder: RecyclerView.ViewHolder?,
        fromLeft: Int,
        fromTop: Int,
        toLeft: Int,
        toTop: Int,
    ): Boolean {
        // The old holder is reported with true and a different new holder with false; when both
        // are the same holder it is reported only once.
        dispatchChangeFinished(oldHolder, true)
        if (newHolder != null && newHolder !== oldHolder) dispatchChangeFinished(newHolder, false)
        return false
    }

    @SuppressLint("RtlHardcoded")
    override fun animateAdd(holder: RecyclerView.ViewHolder): Boolean {
        // Start state for the add; returning true asks RecyclerView to call runPendingAnimations.
        holder.itemView.alpha = 0f
        holder.itemView.translationY = addOffsetY
        pendingAdditions.add(holder)
        return true
    }

    override fun runPendingAnimations() {
        if (pendingAdditions.isNotEmpty()) {
            // Walks from the end so that removeAt does not shift the entries still to be visited;
            // when the loop ends the pending list is empty.
            var index = pendingAdditions.size
            while (index-- > 0) {
                val addedHolder = pendingAdditions.removeAt(index)
                addedHolder.startAddAnimation()
            }
        }

        if (pendingMoves.isNotEmpty()) {
            var index = pendingMoves.size
            while (index-- > 0) {
                val movedHolder = pendingMoves.removeAt(index)
                movedHolder.startMoveAnimation()
            }
        }

    }

    /**
     * True until every queued or started add and move has been removed by its callback or by an
     * end call.
     */
    override fun isRunning() = pendingAdditions.isNotEmpty() ||
            runningAdditions.isNotEmpty() ||
            pendingMoves.isNotEmpty() ||
            runningMoves.isNotEmpty()

    private fun RecyclerView.ViewHolder.startAddAnimation() {
        val animAlpha = itemView.createSpring(ViewAnimations.Alpha)
        val animX = itemView.createSpring(ViewAnimations.TranslationX)
        val animY = itemView.createSpring(ViewAnimations.TranslationY)

        // On cancel the callback resets the view, then reports the add finished, drops the holder
        // from runningAdditions and checks whether everything is done.
        AnimationRunner.runTogether(
            { cancelled ->
                if (cancelled) {
                    itemView.resetViewProperties()
                }

                dispatchAddFinished(this)
                runningAdditions.remove(this)
                this@SlideFadeItemAnimator.finishIfIdle()
            },
            animAlpha, animX, animY,
        )

        // The targets are the resting values, so the item fades to full opacity and slides back to
        // its laid-out position.
        animAlpha.setFinalPosition(1f)
        animX.setFinalPosition(0f)
        animY.setFinalPosition(0f)

        this@SlideFadeItemAnimator.dispatchAddStarting(this)
        this@SlideFadeItemAnimator.runningAdditions.add(this)
    }

    private fun RecyclerView.ViewHolder.startMoveAnimation() {
        val animX = itemView.createSpring(ViewAnimations.TranslationX)
        val animY = itemView.createSpring(ViewAnimations.TranslationY)

        AnimationRunner.runTogether(
            { cancelled ->
                if (cancelled) {
                    itemView.resetViewProperties()
                }

                dispatchMoveFinished(this)
                runningMoves.remove(this)
                this@SlideFadeItemAnimator.finishIfIdle()
            },
            animX, animY,
        )

        // Only the translations are sprung for a move; alpha is left as it is.
        animX.setFinalPosition(0f)
        animY.setFinalPosition(0f)

        this@SlideFadeItemAnimator.dispatchMoveStarting(this)
        this@SlideFadeItemAnimator.runningMoves.add(this)
    }
}
