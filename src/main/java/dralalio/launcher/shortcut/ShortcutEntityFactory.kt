package dralalio.launcher.shortcut

import android.content.ComponentName
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.os.Process
import android.util.DisplayMetrics
import app.widget.PinTarget
import dralalio.launcher.core.LauncherContext
import dralalio.launcher.sesame.ShortcutIconFactory
import ninja.sesame.lib.bridge.v1.SesameShortcut
import ninja.sesame.lib.bridge.v1.ShortcutAction
import java.io.ByteArrayOutputStream
import java.util.Locale

/** Builds Shortcut rows from system shortcuts, Sesame shortcuts and legacy shortcut intents. */
class ShortcutEntityFactory(private val core: LauncherContext) {

    /** A Sesame shortcut's [action] as a launch-intent row (type 2), under the app [to] when given. */
    fun create(shortcut: SesameShortcut, to: PinTarget, action: ShortcutAction): ShortcutEntity {
        val component = to?.component
            ?: shortcut.componentName?.let { ComponentName.unflattenFromString(it) }
        val packageName = component?.packageName ?: shortcut.packageName ?: SESAME_PACKAGE
        val label = action.label ?: shortcut.plainLabel
        val icon = toBytes(ShortcutIconFactory.createShortcutIcon(core, shortcut.iconUri, shortcut.plainLabel, shortcut.packageName))
        return ShortcutEntity(
            0, packageName, component?.className, core.userStore.getUserSerial(to?.user ?: Process.myUserHandle()),
            shortcut.id ?: "", action.intent.toUri(0), action.category, label, shortcut.plainLabel, normalize(label),
            0, icon, 0, System.currentTimeMillis(), TYPE_LAUNCH_INTENT, 0, 0, 0, null, null, 0
        ).also { it.icon = icon }
    }

    /**
     * A system shortcut as a row (type 0). [first] adds flag 0x10, which sorts the row first.
     * With [existing], the row keeps that row's id.
     */
    fun create(snapshot: ShortcutSnapshot, first: Boolean, existing: ShortcutEntity? = null): ShortcutEntity {
        val label = snapshot.getShortLabel()
        val icon = snapshot.getIcon(DisplayMetrics.DENSITY_DEFAULT)?.let { toBytes(it) }
        return ShortcutEntity(
            existing?.id ?: 0, snapshot.packageName, snapshot.getComponent().className, snapshot.getSerialNumber(),
            snapshot.shortcutId, snapshot.intents().joinToString("\n") { it.toUri(0) },
            snapshot.getCategories().joinToString(","), label, label, normalize(label),
            snapshot.flags or (if (first) 0x10 else 0), icon, 0, snapshot.timeStamp(), TYPE_SYSTEM, 0, 0, 0, null,
            snapshot.getSummary().toString(), snapshot.getRank()
        ).also { it.icon = icon }
    }

    /** [updated] takes over what belongs to the row [old]: its id, time stamp and usage. */
    fun updateEntity(old: ShortcutEntity, updated: ShortcutEntity) {
        updated.id = old.id
        updated.timeStamp = old.timeStamp
        updated.usage = old.usage
    }

    /** Sets or clears flag 2 (pinned). */
    fun setPinned(entity: ShortcutEntity, pinned: Boolean) {
        entity.flags = if (pinned) entity.flags or 2 else entity.flags and 2.inv()
    }

    fun getEntity(snapshot: ShortcutSnapshot, first: Boolean): ShortcutEntity = create(snapshot, first)

    /**
     * A legacy shortcut (the result of ACTION_CREATE_SHORTCUT) as an intent row (type 1): its
     * intent, name and icon (bitmap or icon resource).
     */
    @Suppress("DEPRECATION")
    fun getEntityFromIntent(data: Intent): ShortcutEntity {
        val intent = data.getParcelableExtra<Intent>(Intent.EXTRA_SHORTCUT_INTENT)
            ?: throw IllegalArgumentException("no shortcut intent")
        val label = data.getStringExtra(Intent.EXTRA_SHORTCUT_NAME) ?: ""
        val bitmap = data.getParcelableExtra<Bitmap>(Intent.EXTRA_SHORTCUT_ICON)
        val iconResource = data.getParcelableExtra<Intent.ShortcutIconResource>(Intent.EXTRA_SHORTCUT_ICON_RESOURCE)
        val component = intent.component
        val packageName = component?.packageName ?: intent.`package` ?: iconResource?.packageName ?: ""
        return ShortcutEntity(
            0, packageName, component?.className, core.userStore.currentUser, intent.toUri(0), intent.toUri(0), "",
            label, label, normalize(label), 0, bitmap?.let { toBytes(it) }, 0, System.currentTimeMillis(), TYPE_INTENT,
            0, 0, 0, iconResource?.let { "${it.packageName}:${it.resourceName}" }, null, 0
        )
    }

    /**
     * Sets the row's icon: from its icon resource ("package:name") when it has one, else its
     * original icon. Without [force], a row that has an icon keeps it.
     */
    fun loadIcon(entity: ShortcutEntity, force: Boolean) {
        if (!force && entity.icon != null) return
        val fromResource = entity.iconRes?.let { res ->
            val packageName = res.substringBefore(':')
            try {
                val resources = core.context.packageManager.getResourcesForApplication(packageName)
                val id = resources.getIdentifier(res.substringAfter(':'), null, null)
                if (id != 0) resources.getDrawable(id, null)?.let { toBytes(it) } else null
            } catch (e: Exception) {
                null
            }
        }
        entity.icon = fromResource ?: entity.originalIcon
    }

    private fun normalize(label: String) = label.lowercase(Locale.ROOT).trim()

    private fun toBytes(drawable: Drawable): ByteArray {
        val bitmap = (drawable as? BitmapDrawable)?.bitmap ?: Bitmap.createBitmap(
            drawable.intrinsicWidth.coerceAtLeast(1), drawable.intrinsicHeight.coerceAtLeast(1), Bitmap.Config.ARGB_8888
        ).also {
            val canvas = Canvas(it)
            drawable.setBounds(0, 0, canvas.width, canvas.height)
            drawable.draw(canvas)
        }
        return toBytes(bitmap)
    }

    private fun toBytes(bitmap: Bitmap): ByteArray =
        ByteArrayOutputStream().also { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }.toByteArray()

    companion object {
        private const val SESAME_PACKAGE = "ninja.sesame.app.edge"
        const val TYPE_SYSTEM = 0
        const val TYPE_INTENT = 1
        const val TYPE_LAUNCH_INTENT = 2
    }
}
