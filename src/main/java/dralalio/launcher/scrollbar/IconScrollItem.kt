package dralalio.launcher.scrollbar

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable

/**
 * Section key shown as an icon on the fast-scroll bar. [headerIcon], when given, is the icon of the
 * section's header in the list; the bar shows [icon].
 */
class IconScrollItem @JvmOverloads constructor(
    private val icon: Drawable,
    private val label: CharSequence,
    group: SectionGroup,
    val headerIcon: Drawable? = null
) : SectionKey(group) {

    override fun label(): CharSequence = label

    private var tinted: Drawable? = null
    private var tintedForDark = false

    /** The bar icon, tinted to stand out on a dark or light wallpaper (kept between draws). */
    fun loadIcon(context: Context, isWallpaperDark: Boolean): Drawable {
        tinted?.let { if (tintedForDark == isWallpaperDark) return it }
        val drawable = icon.constantState?.newDrawable(context.resources)?.mutate() ?: icon
        drawable.setTint(if (isWallpaperDark) Color.WHITE else Color.BLACK)
        tinted = drawable
        tintedForDark = isWallpaperDark
        return drawable
    }
}
