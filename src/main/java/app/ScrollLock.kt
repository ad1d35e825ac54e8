package app

import android.annotation.SuppressLint
import android.view.MotionEvent
import androidx.recyclerview.widget.RecyclerView

/**
 * Lock on who moves a list. Locked (the rest state), the list follows the finger itself; unlocked,
 * another control (the fast-scroll bar) drives it, so the list stops its own fling and ignores
 * touches.
 */
class ScrollLock(private val recyclerView: RecyclerView) : RecyclerView.SimpleOnItemTouchListener() {

    var isLocked = true
        private set

    init {
        recyclerView.addOnItemTouchListener(this)
    }

    fun setLocked(locked: Boolean) {
        if (isLocked == locked) return
        isLocked = locked
        if (!locked) recyclerView.stopScroll()
    }

    override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean = !isLocked

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(rv: RecyclerView, e: MotionEvent) = Unit

    fun release() {
        recyclerView.removeOnItemTouchListener(this)
    }
}
