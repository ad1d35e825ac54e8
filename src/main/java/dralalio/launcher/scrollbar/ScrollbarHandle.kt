package dralalio.launcher.scrollbar

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import dralalio.launcher.R

/**
 * Bubble that follows the finger while the fast-scroll bar is dragged and shows the section under
 * it. It is hidden while no section is current.
 */
class ScrollbarHandle @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : View(context, attrs, defStyle) {

    private val circlePaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val textPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private var section: SectionKey? = null

    /** Heights of the bands at the top (status bar) and bottom (navigation) the handle keeps clear of. */
    private var topBarLength = 0
    private var bottomBarLength = 0

    init {
        val value = TypedValue()
        circlePaint.color = if (context.theme.resolveAttribute(android.R.attr.colorAccent, value, true))
            value.data else Color.DKGRAY
        textPaint.color = Color.WHITE
        textPaint.textAlign = Paint.Align.CENTER
        textPaint.textSize = resources.getDimension(R.dimen.primary_text_size) * 1.5f
        visibility = INVISIBLE
    }

    fun setCurrentSection(section: SectionKey?) {
        this.section = section
        visibility = if (section == null) INVISIBLE else VISIBLE
        invalidate()
    }

    fun setBarLengths(handleLength: Int, totalLength: Int) {
        topBarLength = handleLength
        bottomBarLength = totalLength
    }

    override fun setY(y: Float) {
        // The bubble stays between the top band and the bottom band.
        val parentHeight = (parent as? View)?.height ?: 0
        val maxY = (parentHeight - bottomBarLength - height).toFloat()
        super.setY(if (maxY > topBarLength) y.coerceIn(topBarLength.toFloat(), maxY) else maxOf(y, topBarLength.toFloat()))
    }

    override fun onDraw(canvas: Canvas) {
        val current = section ?: return
        val radius = minOf(width, height) / 2f
        canvas.drawCircle(width / 2f, height / 2f, radius, circlePaint)
        val label = current.label().toString()
        if (label.isNotEmpty()) {
            val baseline = height / 2f - (textPaint.descent() + textPaint.ascent()) / 2f
            canvas.drawText(label, width / 2f, baseline, textPaint)
        }
    }
}
