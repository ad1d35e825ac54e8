/*
 * Builds the Drawables shown for launcher shortcuts and action items. For a shortcut with an
 * android.resource Uri, the code gets a context for the Uri's package and finds the resource id,
 * either from a numeric path segment or from a type and name looked up first in that package and
 * then in the system. A content Uri is loaded as a bitmap instead. Any failure or OutOfMemoryError
 * yields null, so createShortcutIcon falls back to a letter of the name, or to a link icon if the
 * name is empty. Icon colors come from a stored color looked up by key, else from the foreground
 * color resource.
 */
package dralalio.launcher.sesame

import android.content.ContentResolver
import android.content.Context
import android.content.pm.PackageManager
import android.content.res.Resources
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.net.Uri
import android.provider.MediaStore

import androidx.core.graphics.drawable.DrawableCompat

import common.BitmapEncoder
import common.ColorUtils
import common.ColoredIconDrawable
import common.ContrastColor
import common.LetterDrawable
import common.ScaledBitmapDrawable
import common.ScaledDrawable
import common.getColorCompat
import common.getDrawableCompat

import dralalio.launcher.R
import dralalio.launcher.core.AppCore
import dralalio.launcher.util.SwitchCaseException

object ShortcutIconFactory {
    // A stored color of 0 counts as "no color set"
    private fun resolveColor(appCore: AppCore, key: String?): Int? {
        // A null key skips the lookup, so callers use the default foreground color.
        if (key == null) return null
        val color = appCore.database.dbAccess.findColor(key, appCore.dbAccess.settings)
        return color?.takeIf { it != Color.TRANSPARENT }
    }

    private fun parseIdSegment(uri: Uri) = try {
        Integer.parseInt(uri.pathSegments[0])
    } catch (e: NumberFormatException) {
        throw IllegalArgumentException("Unrecognized Uri format: $uri", e)
    }

    private fun findResourceId(context: Context, uri: Uri): Int {
        val pathSegments = uri.pathSegments
        val authority = uri.authority
        val resourceType = pathSegments[0]
        val resourceName = pathSegments[1]

        var resId = context.resources.getIdentifier(resourceName, resourceType, authority)
        if (resId == 0) resId = Resources.getSystem().getIdentifier(resourceName, resourceType, "android")
        if (resId == 0) throw IllegalArgumentException("Failed to find resource id for: $uri")

        return resId
    }

    private fun resolveResourceId(context: Context, uri: Uri): Int {
        // Zero segments or more than two are rejected.
        return when (uri.pathSegments.size) {
            1 -> parseIdSegment(uri)
            2 -> findResourceId(context, uri)
            else -> throw IllegalArgumentException("Unrecognized Uri format: $uri")
        }
    }

    private fun resolvePackageContext(context: Context, uri: Uri, authority: String): Context {
        // The own package needs no createPackageContext call.
        if (authority == context.packageName) return context

        return try {
            context.createPackageContext(authority, 0)
        } catch (e: PackageManager.NameNotFoundException) {
            // Authorities derived from the own package name fall back to the own context
            if (!authority.startsWith(context.packageName)) {
                throw IllegalArgumentException("Failed to obtain context or unrecognized Uri format for: $uri", e)
            }
            context
        }
    }

    private fun loadResourceDrawable(context: Context, uri: Uri): Drawable? {
        // Without an authority there is no package to load from, so the caller falls back.
        val packageAuthority = uri.authority ?: return null
        val packageContext = resolvePackageContext(context, uri, packageAuthority)
        val resId = resolveResourceId(packageContext, uri)
        return BitmapEncoder.loadDrawable(packageContext, resId)
    }

    fun wrapCommonIcon(appCore: AppCore, drawable: Drawable, colorKey: String?): Drawable {
        val context = appCore.context
        // mutate() gives this wrapper its own state, so coloring it does not change other
        // drawables loaded from the same resource.
        val shapedDrawable = DrawableCompat.wrap(drawable).mutate()
        val iconColor = resolveColor(appCore, colorKey) ?: context.getColorCompat(R.color.sesame_shortcut_foreground_color)
        val backgroundColor = context.getColorCompat(R.color.sesame_shortcut_background_color)
        return ColoredIconDrawable(
                context,
                shapedDrawable,
                ColorUtils.ensureContrast(iconColor, backgroundColor, true, 2.0),
                backgroundColor
        )
    }

    private fun loadUriDrawable(appCore: AppCore, uri: Uri, colorKey: String?): Drawable? {
        val context = appCore.context
        return try {
            when (uri.scheme) {
                ContentResolver.SCHEME_ANDROID_RESOURCE -> {
                    loadResourceDrawable(context, uri)?.let { drawable ->
                        if (uri.getBooleanQueryParameter("commonIcon", false)) {
                            wrapCommonIcon(appCore, drawable, colorKey)
                        } else {
                            ScaledDrawable(drawable, 0.91666669f)
                        }
                    }
                }
                ContentResolver.SCHEME_CONTENT -> {
                    MediaStore.Images.Media.getBitmap(context.contentResolver, uri)?.let {
                        ScaledBitmapDrawable(it, 0.91666669f)
                    }
                }
                else -> null
            }
        } catch (e: Exception) {
            null
        } catch (e: OutOfMemoryError) {
            null
        }
    }

    fun createShortcutIcon(appCore: AppCore, uri: Uri?, name: CharSequence, colorKey: String?): Drawable {
        val context = appCore.context
        val backgroundColor = context.getColorCompat(R.color.sesame_shortcut_background_color)

        // A null Uri, an unsupported scheme and a failed load all end up here as null.
        val drawable = if (uri != null) loadUriDrawable(appCore, uri, colorKey) else null
        if (drawable != null) {
            return drawable
        }

        // Without an icon, draw the first letter of the name
        val char = name.firstOrNull()
        if (char != null) {
            // The letter is drawn on the stored color (or the default foreground color), so the
            // text color is derived from that color instead of being fixed.
            val color = resolveColor(appCore, colorKey)
                    ?: context.getColorCompat(R.color.sesame_shortcut_foreground_color)
            val textColor = ContrastColor(color).textColor()
            return LetterDrawable(context, char, textColor, color)
        }

        // Reached only when the name is empty.
        val linkIcon = context.getDrawable(R.drawable.ic_link_24dp)
        return ColoredIconDrawable(context, linkIcon, context.getColorCompat(R.color.sesame_shortcut_foreground_color), backgroundColor)
    }

    fun createActionIcon(appCore: AppCore, category: String, colorKey: String?): Drawable {
        val context = appCore.context
        // Only "call", "email" and "sms" are handled; any other category throws
        // SwitchCaseException, which this method does not catch.
        val drawable = when (category) {
            "call" -> context.getDrawableCompat(R.drawable.ic_phone_24dp)
            "email" -> context.getDrawableCompat(R.drawable.ic_mail_outline_white_24dp)
            "sms" -> context.getDrawableCompat(R.drawable.ic_chat_bubble_outline_24dp)
            else -> throw SwitchCaseException(category)
        }
        return wrapCommonIcon(appCore, drawable, colorKey)
    }
}
