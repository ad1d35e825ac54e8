package common

import android.graphics.Point
import dralalio.launcher.widget.HomeWidget

/**
 * A widget that was added but not yet put in its place, and where the user is placing it.
 */
class WidgetSelection {
    /** Told when a placement starts or ends. */
    fun interface Listener {
        fun onPlacementChanged(widget: HomeWidget?, position: Point?)
    }

    var pendingWidget: HomeWidget? = null

    var placing: HomeWidget? = null
        private set
    var position: Point? = null
        private set

    private val listeners = ArrayList<Listener>()

    fun addListener(listener: Listener) {
        listeners.add(listener)
    }

    fun removeListener(listener: Listener) {
        listeners.remove(listener)
    }

    /** Starts placing [widget] at [position]; it is no longer pending. */
    fun startPlacement(widget: HomeWidget, position: Point) {
        if (pendingWidget === widget) pendingWidget = null
        placing = widget
        this.position = position
        notifyChanged()
    }

    /** The widget was dropped (or the placement given up). */
    fun endPlacement() {
        placing = null
        position = null
        notifyChanged()
    }

    private fun notifyChanged() {
        val widget = placing
        val at = position
        ArrayList(listeners).forEach { it.onPlacementChanged(widget, at) }
    }
}
