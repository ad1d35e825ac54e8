package app.widget

/** Follows a programmatic scroll of the home list. */
interface ScrollCallback {
    /** A frame of the scroll was drawn at [time] (uptime millis). */
    fun onFrame(time: Long)

    /** The scroll was cut short, e.g. by a touch. */
    fun onCancel()
}
