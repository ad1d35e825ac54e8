package dralalio.launcher.shortcut

import android.content.ComponentName
import android.content.Intent
import android.graphics.drawable.Drawable

/**
 * A shortcut as the system or the Shortcut table describes it. Snapshots are system ("type 0")
 * shortcuts.
 */
interface ShortcutSnapshot {
    fun title(): CharSequence
    /** The time stamp of the shortcut's row (time_stamp). */
    fun timeStamp(): Long
    fun intents(): Array<Intent>
    fun getId(): String
    fun getIcon(density: Int): Drawable?
    fun isPinned(): Boolean
    fun isSuspended(): Boolean
    fun getShortLabel(): String
    fun isDeleted(): Boolean
    fun getSummary(): CharSequence
    fun isArchived(): Boolean
    fun isEnabled(): Boolean
    fun getRank(): Int
    fun getCategories(): Set<String>
    fun getComponent(): ComponentName
    fun getDescription(): CharSequence
    fun getSerialNumber(): Long

    val shortcutId: String
    val packageName: String
    val flags: Int

    val type: Int get() = ShortcutEntityFactory.TYPE_SYSTEM

    /** Flag bit 8 marks a shortcut that cannot be removed. */
    val removable: Boolean get() = (flags and 8) == 0
}
