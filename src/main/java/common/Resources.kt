/*
 * Shorthands for reading dimensions, colours, drawables and density from a Context, mostly through
 * ContextCompat.
 */
package common

import android.content.Context
import android.graphics.drawable.Drawable
import androidx.annotation.ColorRes
import androidx.annotation.DimenRes
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat

/** A dimension resource in whole pixels. */
fun Context.dimenPx(@DimenRes res: Int): Int = resources.getDimensionPixelSize(res)

/**
 * The same lookup as getColorCompat, written as a plain function that takes the context.
 */
fun getColor(context: Context, @ColorRes res: Int): Int = ContextCompat.getColor(context, res)

fun Context.getColorCompat(@ColorRes res: Int): Int = ContextCompat.getColor(this, res)

/**
 * Returns null when the resource has no drawable. getDrawableCompat below throws instead, naming
 * the resource id.
 */
fun getDrawable(context: Context, @DrawableRes res: Int): Drawable? = ContextCompat.getDrawable(context, res)

fun Context.getDrawableCompat(@DrawableRes res: Int): Drawable =
        ContextCompat.getDrawable(this, res) ?: throw IllegalArgumentException("No drawable for resource $res")

/** Pixels per dp. */
fun getDensity(context: Context): Float = context.resources.displayMetrics.density
