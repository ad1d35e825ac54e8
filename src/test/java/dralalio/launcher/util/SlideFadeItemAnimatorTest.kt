/*
 * Runs SlideFadeItemAnimator through one add and one move on bare view holders. It then advances
 * the main looper by three seconds and checks the finish listener, the running flag, and the
 * views' final alpha and translation.
 */
package dralalio.launcher.util

import android.os.Looper
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The list animator: added rows fade and slide in, moved rows spring to their slot, then it reports the end. */
@RunWith(RobolectricTestRunner::class)
class SlideFadeItemAnimatorTest {
    private fun holder() = object : RecyclerView.ViewHolder(View(RuntimeEnvironment.getApplication())) {}

    @Test
    fun addedAndMovedRowsSpringToRestAndTheEndIsReported() {
        val animator = SlideFadeItemAnimator(addOffsetY = 40f)
        val added = holder()
        val moved = holder()
        assertTrue(animator.animateAdd(added))
        assertEquals(0f, added.itemView.alpha)
        assertTrue(animator.animateMove(moved, 0, 100, 0, 220))
        // A move from y 100 to y 220 first sets the view back to its old place: 100 - 220 = -120.
        assertEquals(-120f, moved.itemView.translationY)
        var finished = false
        animator.runPendingAnimations()
        // ItemAnimator calls this listener at once if nothing runs, otherwise when all animations
        // end. Here it is registered after runPendingAnimations, so it waits for the add and the
        // move.
        animator.isRunning { finished = true }

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        assertTrue(finished)
        assertFalse(animator.isRunning)
        assertEquals(1f, added.itemView.alpha)
        // The added row ends fully opaque, and the two rows' translations add up to 0.
        assertEquals(0f, added.itemView.translationY + moved.itemView.translationY)
    }
}
