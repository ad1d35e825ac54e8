/*
 * Holds mostly stateless view helpers for visibility, sizing, tinting, system bar appearance and
 * coordinate mapping. Its one piece of shared state is a right-to-left flag: updateRtl writes it
 * and isRtl reads it, so isRtl stays false until updateRtl has run. Several helpers branch on the
 * isApi flags, using a newer call when the flag holds and a fallback otherwise. The colour tint
 * helpers apply the tint to the result of wrapDrawable and return that result.
 */
package dralalio.launcher.util

import android.animation.ValueAnimator
import android.app.Activity
import android.content.Context
import android.content.res.ColorStateList
import android.content.res.Resources
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.view.View
import android.widget.ImageView

import androidx.core.widget.ImageViewCompat

import common.Drawables
import common.ViewTints

object ViewUtils {

    fun setVisible(view: View, visible: Boolean) {
        // GONE rather than INVISIBLE, so a hidden view takes no layout space.
        view.visibility = if (visible) View.VISIBLE else View.GONE
    }

    /** Tints the field's underline and its text selection with [color]. */
    fun tintEditText(color: Int, editText: android.widget.EditText) {
        editText.backgroundTintList = ColorStateList.valueOf(color)
        // Keeps the colour's RGB and replaces its alpha byte with 0x66; for example, 0xFF2196F3
        // becomes 0x662196F3.
        editText.highlightColor = (color and 0x00FFFFFF) or 0x66000000
    }

    fun setViewHeight(view: View, height: Int) {
        // Reassigning layoutParams after changing the height makes the view request a new layout,
        // which editing the height field alone would not do.
        view.layoutParams = view.layoutParams.also { it.height = height }
    }

    /** Tints a copy of the drawable with the colour list; null stays null. */
    fun tintDrawable(drawable: Drawable?, tint: ColorStateList): Drawable? =
            drawable?.let { wrapDrawable(it).also { wrapped -> wrapped.setTintList(tint) } }

    /**
     * Returns null for a null drawable, otherwise the single-colour tint below.
     */
    fun tintDrawableIfNotNull(drawable: Drawable?, color: Int) =
            drawable?.let { tintDrawable(drawable, color) }

    fun tintDrawable(drawable: Drawable, color: Int) =
            wrapDrawable(drawable).also {
                it.setTintList(null)
                it.setTint(color)
            }

    fun wrapDrawable(drawable: Drawable) = Drawables.wrap(drawable)

    fun setViewTint(color: Int, view: View) =
            ViewTints.setTintList(view, ColorStateList.valueOf(color))

    fun setImageTint(imageView: ImageView, color: Int) =
            ImageViewCompat.setImageTintList(imageView, ColorStateList.valueOf(color))

    fun setBackgroundTint(color: Int, view: View) {
        if (isApi21) {
            view.backgroundTintList = ColorStateList.valueOf(color)
        } else {
            // The fallback multiplies the colour into the view's existing background, so that
            // background must be non-null.
            view.background.setColorFilter(color, PorterDuff.Mode.MULTIPLY)
        }
    }

    fun areAnimationsEnabled(context: Context): Boolean {
        // When isApi26 is false, animations count as enabled unless the power-save check reports
        // true.
        return if (isApi26) {
            ValueAnimator.areAnimatorsEnabled()
        } else !DeviceState.isPowerSaveMode(context)
    }

    fun setLightStatusBar(enable: Boolean, activity: Activity) {
        // Does nothing when isApi23 is false.
        if (!isApi23) return
        val decorView = activity.window.decorView
        // Starts from the current flags and changes only the light bar bits, so every other system
        // UI flag is kept.
        var flags = decorView.systemUiVisibility
        flags = if (enable) {
            flags or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        } else {
            flags and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.inv()
        }
        // The light navigation bar bit is set or cleared together with the status bar bit, but
        // only when isApi26 holds.
        if (isApi26) {
            flags = if (enable) {
                flags or View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR
            } else {
                flags and View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR.inv()
            }
        }
        decorView.systemUiVisibility = flags
    }

    private var rtlLayout = false

    fun updateRtl(configuration: Resources) {
        // isRtl reports only the direction from the most recent call.
        rtlLayout = configuration.configuration.layoutDirection == View.LAYOUT_DIRECTION_RTL
    }

    val isRtl: Boolean
        get() {
            return rtlLayout
        }

    /**
     * The cast throws if the background is null or is not a GradientDrawable.
     */
    fun setStroke(view: View, width: Int, color: Int) {
        (view.background as GradientDrawable).setStroke(width, color)
    }

    // Maps the points from the view's coordinates into the ancestor's and returns the accumulated x scale.
    fun mapPointsToAncestor(
            view: View,
            ancestor: View,
            location: FloatArray,
            includeSelfScroll: Boolean,
            ignoreMatrix: Boolean): Float {
        var current = view
        var mappingScale = 1.0f
        // The ancestor must be in the parent chain; otherwise the cast at the loop end fails once
        // a parent is not a View.
        while (current !== ancestor) {
            // The starting view's own scroll is applied only when includeSelfScroll is set, while
            // every view above it has its scroll applied.
            if (current !== view || includeSelfScroll) {
                translatePoints(location, -current.scrollX.toFloat(), -current.scrollY.toFloat())
            }
            if (!ignoreMatrix) {
                // The matrix is applied before the left/top offset, while the points are still in
                // this view's own coordinates.
                current.matrix.mapPoints(location)
            }
            translatePoints(location, current.left.toFloat(), current.top.toFloat())
            // Only scaleX is accumulated, and the ancestor's own scale is left out; for example, a
            // view with scaleX 2 whose parent below the ancestor has scaleX 0.5 returns 1.0.
            mappingScale *= current.scaleX
            current = current.parent as View
        }
        return mappingScale
    }

    /**
     * Treats the array as x,y pairs; an odd length indexes past the end at the last element.
     */
    private fun translatePoints(points: FloatArray, dx: Float, dy: Float) {
        var i = 0
        while (i < points.size) {
            points[i] = points[i] + dx
            points[i + 1] = points[i + 1] + dy
            i += 2
        }
    }

}
