/*
 * Turns app, shortcut and icon-pack drawables into square bitmaps of one fixed pixel size,
 * optionally skinned, shadowed and badged for a managed profile. getIconInfo picks a source
 * drawable in priority order (host, icon pack, manifest round icon, activity icon), decides
 * whether it gets the shadow skin, and hands it to wrapIcon. applyIconPack and
 * createBadgedDrawable send a given drawable down the same drawing path. Every drawing path goes
 * through createIconBitmap, which is synchronized because one Canvas field is reused for each
 * bitmap. Scale factors come from the size-specific scale calculator, and default shadows come
 * from a ShadowDrawer of the same size.
 */
package dralalio.launcher.icon

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.LauncherActivityInfo
import android.content.pm.PackageManager
import android.content.res.Resources
import android.content.res.XmlResourceParser
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PaintFlagsDrawFilter
import android.graphics.drawable.AdaptiveIconDrawable
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.PaintDrawable
import android.os.UserHandle

import app.widget.BitmapIconDrawable
import common.ColorHelper
import app.widget.ErrorLog
import common.IconCache
import common.IconLayers
import common.MaskedDrawable
import common.ShadowIconDrawable
import common.ShadowableDrawable
import common.UserProfileChecker
import common.WrappedBitmapDrawable

import dralalio.launcher.R
import dralalio.launcher.util.FeatureFlags

import java.io.IOException
import java.util.HashMap

import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserException

// Icons are rendered at requestedSize, the pixel size of the icon size type.
class IconLoader(private val context: Context, private val iconManager: IconManager, private val userChecker: UserProfileChecker, private val iconDensity: Int, requestedSize: Int) {
    /**
     * Side length in pixels of every bitmap this loader draws; all outputs are square.
     */
    private val iconSize: Int = requestedSize
    /**
     * Single canvas reused for every draw by pointing it at a fresh bitmap; createIconBitmap is
     * synchronized so only one thread uses it at a time.
     */
    private val canvas = Canvas()
    private val packageManager: PackageManager = context.packageManager
    private val scaleCalculator: IconScaleCalculator = IconScaleCalculator.getInstance(iconSize)
    private val shadowHelper: ShadowDrawer = ShadowDrawer(iconSize)

    init {
        // Clears dithering and turns on bitmap filtering for everything drawn on this canvas, so
        // scaled bitmap icons are smoothed.
        canvas.drawFilter = PaintFlagsDrawFilter(Paint.DITHER_FLAG, Paint.FILTER_BITMAP_FLAG)
    }

    /**
     * Badges only when a user is given. The badge applies only when the checker reports the
     * profile as managed; otherwise the plain bitmap returns at once.
     */
    private fun createBadgedBitmap(drawable: Drawable, user: UserHandle?, isSkinned: Boolean, convertTransparentToTint: Boolean): Bitmap {
        val bitmap = createIconBitmap(drawable, convertTransparentToTint, isSkinned)
        return if (user != null) {
            // Need to badge the icon.
            val fgDrawable = packageManager.getUserBadgedIcon(
                WrappedBitmapDrawable(bitmap),
                user.takeIf { userChecker.isManagedProfile(user) == true } ?: return bitmap
            )
            // The badged drawable is turned back into a bitmap; if that yields null, the unbadged
            // bitmap is returned instead.
            IconManager.drawableToBitmap(fgDrawable) ?: bitmap
        } else bitmap
    }

    private fun createAdaptiveBitmap(drawable: Drawable, isSkinned: Boolean, convertTransparentToTint: Boolean): Bitmap {
        return when (drawable) {
            is AdaptiveIconDrawable -> {
                // Ignore masking
                val layers = IconLayers(drawable.background, drawable.foreground)
                // Because the layers are drawn as IconLayers, drawScaledBitmap also adds the
                // default shadow to them.
                drawScaledBitmap(layers, isSkinned)
            }
            is MaskedDrawable, is IconLayers -> drawScaledBitmap(drawable, isSkinned)
            else -> {
                if (convertTransparentToTint) {
                    // With skinning, the calculator's content scale is folded into the fixed
                    // factor; without it, the fixed factor is used unchanged, and the drawable is
                    // drawn inside a white ShadowIconDrawable.
                    val scaleFactor = if (isSkinned) scaleCalculator.computeScaleFactor(drawable) else 1.0f
                    val shadow = ShadowIconDrawable(
                        context, drawable, 0,
                        ColorHelper.getColor(context, R.color.white), scaleFactor * 0.7878788f
                    )
                    drawScaledBitmap(shadow, isSkinned)
                } else drawScaledBitmap(drawable, isSkinned)
            }
        }
    }

    /**
     * Synchronized because every draw below shares the canvas field; with adaptive icons off, the
     * drawable is drawn directly and convertTransparentToTint is ignored.
     */
    @Synchronized
    private fun createIconBitmap(drawable: Drawable, isSkinned: Boolean, convertTransparentToTint: Boolean): Bitmap {
        return if (FeatureFlags.adaptiveIcons) {
            createAdaptiveBitmap(drawable, isSkinned, convertTransparentToTint)
        } else drawScaledBitmap(drawable, isSkinned)
    }

    /**
     * Reads the target package's compiled manifest and returns a round icon at iconDensity, or
     * null on any handled failure. Only tags that also carry an icon attribute are considered. The
     * application tag's roundIcon is kept unless an activity or activity-alias whose name equals
     * the component's class name is found, which replaces it and ends the scan.
     */
    private fun getManifestIcon(componentName: ComponentName): Drawable? {
        val iconAttrs = HashMap<String, String>()
        var manifestXml: XmlResourceParser? = null
        try {
            val packageResources: Resources = packageManager.getResourcesForApplication(componentName.packageName)
            manifestXml = packageResources.assets.openXmlResourceParser("AndroidManifest.xml")
            var iconResource: String? = null
            while (manifestXml.next() != XmlPullParser.END_DOCUMENT) {
                if (manifestXml.eventType != XmlPullParser.START_TAG) {
                    continue
                }
                val tag = manifestXml.name
                val count = manifestXml.attributeCount
                for (i in 0 until count) {
                    // Collects this tag's attributes by name; the map is cleared after each tag so
                    // values never carry into the next one.
                    iconAttrs[manifestXml.getAttributeName(i)] = manifestXml.getAttributeValue(i)
                }
                if (iconAttrs.containsKey("icon")) {
                    if (tag == "application") {
                        iconResource = iconAttrs["roundIcon"]
                    } else if (tag == "activity" || tag == "activity-alias") {
                        if (iconAttrs.containsKey("name") && iconAttrs["name"] == componentName.className) {
                            iconResource = iconAttrs["roundIcon"]
                            break
                        }
                    }
                }
                iconAttrs.clear()
            }
            manifestXml.close()
            if (iconResource != null) {
                // The value is read as one leading character followed by a decimal id; an empty
                // value or a non-numeric rest throws, the exception is swallowed below, and the
                // result is null.
                val resourceId = Integer.parseInt(iconResource.substring(1))
                return packageResources.getDrawableForDensity(resourceId, iconDensity, null)
            }
        } catch (e: PackageManager.NameNotFoundException) {
        } catch (e: Resources.NotFoundException) {
        } catch (e: IOException) {
        } catch (e: XmlPullParserException) {
        } catch (e: NumberFormatException) {
        } catch (e: IndexOutOfBoundsException) {
        } finally {
            manifestXml?.close()
        }
        return null
    }

    /**
     * Draws srcDrawable centered into a new iconSize square bitmap, keeping its aspect ratio: a
     * wide drawable fills the width and is letterboxed vertically, and a tall one the reverse. A
     * zero or negative intrinsic height is treated as square.
     */
    private fun drawScaledBitmap(srcDrawable: Drawable, useSkin: Boolean): Bitmap {
        val height = srcDrawable.intrinsicHeight.toFloat()
        val ratio = if (height > 0f) srcDrawable.intrinsicWidth / height else 1f
        val normWidth = when {
            ratio < 1f -> (iconSize * ratio).toInt()
            else -> iconSize
        }
        val normHeight = when {
            // For iconSize 96 and a 200×100 drawable, ratio is 2, so normWidth is 96 and
            // normHeight 48; these sizes are applied only to a PaintDrawable.
            ratio > 1f -> (iconSize / ratio).toInt()
            else -> iconSize
        }

        when (srcDrawable) {
            is PaintDrawable -> {
                srcDrawable.intrinsicWidth = normWidth
                srcDrawable.intrinsicHeight = normHeight
            }
            is BitmapDrawable -> {
                val bitmap: Bitmap? = srcDrawable.bitmap
                if (bitmap != null && bitmap.density == Bitmap.DENSITY_NONE) {
                    // A bitmap with no density is given the display's density, so it is treated as
                    // sized for this screen.
                    srcDrawable.setTargetDensity(context.resources.displayMetrics)
                }
            }
        }
        val size = iconSize
        val bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888)
        canvas.setBitmap(bitmap)

        val scale = if (useSkin) scaleCalculator.computeScaleFactor(srcDrawable) else 1.0f
        // Skinned drawables are scaled about the bitmap's center by the calculator's factor;
        // unskinned ones keep factor 1.
        canvas.scale(scale, scale, (iconSize / 2).toFloat(), (iconSize / 2).toFloat())

        val w = canvas.width
        val h = canvas.height


        when {
            ratio == 1f -> srcDrawable.setBounds(0, 0, w, h)
            ratio > 1f -> {
                val ratioHeight = h / ratio
                // Same example: h 96 gives ratioHeight 48 and offsetY 24, so the bounds are (0,
                // 24, 96, 72).
                val offsetY = ((h - ratioHeight) / 2).toInt()
                srcDrawable.setBounds(0, offsetY, w, offsetY + ratioHeight.toInt())
            }
            ratio < 1f -> {
                val ratioWidth = w * ratio
                val offsetX = ((w - ratioWidth) / 2).toInt()
                // For a 50×100 drawable at size 96, ratio 0.5 gives ratioWidth 48 and offsetX 24,
                // so the bounds are (24, 0, 72, 96).
                srcDrawable.setBounds(offsetX, 0, offsetX + ratioWidth.toInt(), h)
            }
        }
        srcDrawable.draw(canvas)
        // Detaching the bitmap leaves the shared canvas holding no reference to the returned icon.
        canvas.setBitmap(null)

        if (srcDrawable is IconLayers || srcDrawable is MaskedDrawable || srcDrawable is ShadowableDrawable) {
            canvas.setBitmap(bitmap)
            // Layered, masked and shadowable drawables get the default shadow; a copy of the drawn
            // icon is passed as the source while the canvas draws back into the original bitmap.
            shadowHelper.drawDefaultShadow(Bitmap.createBitmap(bitmap), canvas)
            canvas.setBitmap(null)
        }
        return bitmap
    }

    /**
     * Resolves a shortcut's icon by its full resource name within its package at the given
     * density; any exception, including an unknown package or a name that resolves to id 0, yields
     * null.
     */
    fun getShortcutIcon(res: Intent.ShortcutIconResource, density: Int): Drawable? {
        try {
            val packageResources = packageManager.getResourcesForApplication(res.packageName)
            if (packageResources != null) {
                val id = packageResources.getIdentifier(res.resourceName, null, null)
                return packageResources.getDrawableForDensity(id, density, null)
            }
        } catch (e: Exception) {
        }
        return null
    }

    /**
     * Returns the launcher icon for an activity, or null when no source gives a drawable. A
     * host-supplied drawable is used without the shadow skin. Otherwise the sources are tried in
     * this order: the pack's icon (skipped for a FallbackHost), then the manifest round icon when
     * adaptive icons are off and skin is set, then the activity's own icon at iconDensity.
     */
    fun getIconInfo(info: LauncherActivityInfo, itemInfo: IconCache, pack: BaseIconPack?, host: IconHost?, skin: Boolean, convertTransparentToTint: Boolean = true): IconFingerprint? {
        // The recursive call passes no pack and no host, so it cannot recurse again. Its plain
        // icon colour is stored as the item's icon id.
        if (host is IconPackHost || (host == null && pack is DotsIconPack)) {
            getIconInfo(info, itemInfo, null, null, skin)?.color?.let { color ->
                itemInfo.setIconResId(color)
            }
        }

        var drawable: Drawable? = when (host) {
            is IconPackHost -> {
                // A host naming a package the icon manager does not know gives null here, so the
                // fallback chain below runs.
                iconManager.getIconPack(host.getPackageName())?.getIcon(info, itemInfo)
            }
            is DrawableHost -> host.getDrawable()
            else -> null
        }

        var skinError = false
        val useShadow: Boolean
        if (drawable == null) {
            if (pack != null && host !is FallbackHost) {
                drawable = pack.getIcon(info, itemInfo)
                // Records that the pack was asked and had nothing, which later lets the pack theme
                // the system icon.
                skinError = (drawable == null)
            }

            if (!FeatureFlags.adaptiveIcons && drawable == null && skin) {
                drawable = getManifestIcon(info.componentName)
            }

            if (drawable == null) {
                try {
                    drawable = info.getIcon(iconDensity)
                } catch (e: Resources.NotFoundException) {
                    ErrorLog.log(e)
                }
            }

            useShadow = if (pack != null) {
                // No pack means the shadow is used. A pack icon that was found, or no drawable at
                // all, gets the shadow only under a FallbackHost, whose skinError always stays
                // false.
                if (!skinError || drawable == null) {
                    host is FallbackHost
                } else {
                    // The pack has no icon for this app: let it theme the system icon.
                    val themedDrawable = pack.getLoader(iconSize).render(context, drawable)
                    if (themedDrawable != null) {
                        drawable = themedDrawable
                        false
                    } else {
                        true
                    }
                }
            } else {
                true
            }

            if (drawable == null) {
                return null
            }
        } else {
            useShadow = false
        }

        // The shadow skin needs both the decision above and the caller's convertTransparentToTint,
        // while wrapIcon's own conversion flag is always true.
        return wrapIcon(drawable, info.user, useShadow && convertTransparentToTint, true)
    }

    /**
     * Draws the icon, badges it when user is a managed profile, and wraps the resulting bitmap in
     * an IconFingerprint.
     */
    fun wrapIcon(drawable: Drawable, user: UserHandle?, skin: Boolean, convertTransparentToTint: Boolean = true): IconFingerprint {
        val bitmap = createBadgedBitmap(drawable, user, skin, convertTransparentToTint)
        return IconFingerprint(bitmap)
    }

    /**
     * [drawable] themed by [pack] (its back, mask and overlay images) when the pack has them, then
     * drawn as a launcher icon for [user]; an unthemed drawable gets the skin.
     */
    fun applyIconPack(drawable: Drawable, user: UserHandle?, pack: BaseIconPack?): Drawable? {
        val themed = pack?.getLoader(iconSize)?.render(context, drawable)
        return createBadgedDrawable(themed ?: drawable, user, themed == null)
    }

    fun createBadgedDrawable(drawable: Drawable?, user: UserHandle?, skin: Boolean = true): Drawable? {
        if (drawable == null) {
            return null
        }

        val bitmap = createBadgedBitmap(drawable, user, skin, true)
        return BitmapIconDrawable(bitmap)
    }
}
