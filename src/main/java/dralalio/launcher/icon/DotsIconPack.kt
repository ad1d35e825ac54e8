/*
 * Draws dot icons for apps and shortcuts from a single colour instead of image resources. Each
 * entry point reads a colour value and swaps zero for grey_600. It then builds a fresh
 * DotsDrawable from the index that IconIndexes gives for that colour and a fixed translucent white
 * background.
 */
package dralalio.launcher.icon

import android.content.Context
import android.content.pm.LauncherActivityInfo
import android.graphics.Color
import android.graphics.drawable.Drawable
import dralalio.launcher.R
import dralalio.launcher.shortcut.ShortcutEntity
import widget.DotsDrawable
import widget.IconDetails
import widget.IconIndexes
import widget.IconMaps
import app.widget.ImageHasher
import widget.ResourceHelper
import app.widget.ShortcutInfo2

/**
 * getIcon is overridden and never reads componentIcons. Back, upon and mask images are null and scale is
 * 1.
 */
class DotsIconPack(ctx: Context) : BaseIconPack(
    context = ctx,
    resources = ctx.resources,
    packageName = "~dots~",
    componentIcons = IconMaps.componentIcons(),
    iconBack = null,
    iconUpon = null,
    iconMask = null,
    scale = 1f
), ShortcutIconProvider {
    /**
     * This is the background half of every index lookup, paired with the per-icon dot colour.
     */
    private val backgroundColor = ImageHasher.withAlpha(Color.WHITE, 84)

    /**
     * Zero means no icon colour, and grey_600 is used instead.
     */
    override fun getShortcutIcon(entity: ShortcutEntity): Drawable =
        createDrawable(entity.iconColor.takeIf { it != 0 } ?: ResourceHelper.getColor(context, R.color.grey_600))

    /**
     * iconRes is used as a colour value, not a resource id: 0xFF2196F3 goes straight to
     * createDrawable, while 0 becomes grey_600.
     */
    override fun getIcon(info: LauncherActivityInfo, details: IconDetails): Drawable {
        val color = details.iconRes
        return createDrawable(if (color == 0) ResourceHelper.getColor(context, R.color.grey_600) else color)
    }

    /**
     * This follows the same zero-to-grey rule as getIcon, but for ShortcutInfo2.
     */
    fun getDrawableFor(shortcutInfo: ShortcutInfo2): Drawable {
        val color = shortcutInfo.iconRes
        return createDrawable(if (color == 0) ResourceHelper.getColor(context, R.color.grey_600) else color)
    }

    /**
     * Nothing is cached, so every call allocates a new drawable.
     */
    private fun createDrawable(c: Int): Drawable =
        DotsDrawable(context, IconIndexes.indexFor(backgroundColor, c))
}
