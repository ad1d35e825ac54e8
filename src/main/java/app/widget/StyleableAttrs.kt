package app.widget

import dralalio.launcher.R

/** Attribute sets of the launcher's own views (read by index in the views). */
object StyleableAttrs {
    /** 0: maximum height, 1: maximum width. */
    val MaxLayout: IntArray get() = R.styleable.MaxLayout

    /** 0: drag distance, 1: drag fraction, 2: scale, 3: elasticity. */
    val ElasticDragDismissFrameLayout: IntArray get() = R.styleable.ElasticDragDismissFrameLayout
}
