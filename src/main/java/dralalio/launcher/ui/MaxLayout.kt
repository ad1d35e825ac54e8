/*
 * Frame layout that caps its measured size at maxWidth and maxHeight by tightening the measure
 * specs before FrameLayout measures.
 */
package dralalio.launcher.ui

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import app.widget.ErrorLog
import app.widget.StyleableAttrs

class MaxLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : FrameLayout(context, attrs, defStyle) {

    var maxWidth = Int.MAX_VALUE
    var maxHeight = Int.MAX_VALUE

    init {
        attrs?.also {
            val a = context.obtainStyledAttributes(it, StyleableAttrs.MaxLayout, 0, 0)
            try {
                // Index 1 holds the width and index 0 the height; when no attributes are given,
                // both stay unlimited.
                maxWidth = a.getDimensionPixelSize(1, maxWidth)
                maxHeight = a.getDimensionPixelSize(0, maxHeight)
            } finally {
                a.recycle()
            }
        }
    }

    @SuppressLint("DrawAllocation")
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        try {
            var widthSpec = widthMeasureSpec
            var heightSpec = heightMeasureSpec
            // An incoming spec larger than the cap becomes AT_MOST the cap, even if it was
            // EXACTLY. For example, a 1200 px exact width with maxWidth 800 lets the layout be up
            // to 800 px.
            if (MeasureSpec.getSize(widthSpec) > maxWidth)
                widthSpec = MeasureSpec.makeMeasureSpec(maxWidth, MeasureSpec.AT_MOST)
            if (MeasureSpec.getSize(heightSpec) > maxHeight)
                heightSpec = MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.AT_MOST)
            super.onMeasure(widthSpec, heightSpec)
        } catch (e: Exception) {
            ErrorLog.report(RuntimeException("MaxHeightException"))
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        }
    }
}
