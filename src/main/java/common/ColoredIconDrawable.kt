/*
 * Builds a round icon as a layer stack: an oval filled with the background colour and, when an
 * icon is given, a tinted inset copy on top.
 */
package common

import android.content.Context
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.InsetDrawable
import android.graphics.drawable.LayerDrawable
import androidx.core.graphics.drawable.DrawableCompat

/**
 * A round icon: a circle filled with [backgroundColor] and [icon] on it, tinted [iconColor].
 */
class ColoredIconDrawable(
        context: Context,
        icon: Drawable?,
        iconColor: Int,
        backgroundColor: Int
) : LayerDrawable(layers(context, icon, iconColor, backgroundColor)) {

    private companion object {
        /** Space around the icon, as a part of the whole size. */
        const val ICON_INSET = 0.25f

        fun layers(context: Context, icon: Drawable?, iconColor: Int, backgroundColor: Int): Array<Drawable> {
            val background = GradientDrawable().apply {
                shape = GradientDrawable.OVAL
                setColor(backgroundColor)
            }
            // With no icon, only the circle is drawn.
            if (icon == null) return arrayOf(background)
            // mutate stops the tint from reaching other drawables that share this icon's state.
            val tinted = DrawableCompat.wrap(icon.mutate())
            DrawableCompat.setTint(tinted, iconColor)
            val size = context.resources.displayMetrics.density * 48
            // At density 2 the size is 96 px, so the inset is 96 * 0.25 / 2 = 12 px per side,
            // leaving the icon 72 px wide.
            val inset = (size * ICON_INSET / 2).toInt()
            val sized = background.apply { setSize(size.toInt(), size.toInt()) }
            return arrayOf(sized, InsetDrawable(tinted, inset))
        }
    }
}
