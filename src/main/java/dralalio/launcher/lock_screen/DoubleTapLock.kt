package dralalio.launcher.lock_screen

import android.view.GestureDetector
import android.view.MotionEvent
import androidx.recyclerview.widget.RecyclerView
import dralalio.launcher.core.LauncherContext

/**
 * Watches the touches on the home list: a double tap on the home screen where no row lies asks
 * the lock-screen manager to lock the screen. It only observes, so rows and scrolling keep every
 * event.
 */
class DoubleTapLock(private val launcher: LauncherContext, private val recyclerView: RecyclerView) :
        RecyclerView.SimpleOnItemTouchListener() {

    private val detector = GestureDetector(recyclerView.context, object : GestureDetector.SimpleOnGestureListener() {
        override fun onDoubleTap(e: MotionEvent): Boolean =
            recyclerView.findChildViewUnder(e.x, e.y) == null && launcher.lockScreenManager.tryLock()
    })

    override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean {
        detector.onTouchEvent(e)
        return false
    }
}
