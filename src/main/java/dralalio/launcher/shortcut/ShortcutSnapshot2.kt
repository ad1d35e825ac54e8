/*
 * Implements ShortcutSnapshot over a handful of constructor values. getId, getShortLabel and
 * isPinned are worked out from those values rather than kept in fields of their own. The id
 * constructor parameter is not kept in any property. Code that reads snapshots of this class must
 * stay with the supported accessors, or it fails at runtime.
 */
package dralalio.launcher.shortcut

import android.content.ComponentName
import android.content.Intent
import android.graphics.drawable.Drawable

/**
 * Holds only the shortcut id, time stamp, package name, serial number and flags. Every other
 * accessor throws UnsupportedOperationException, so callers may read only those five values.
 */
class ShortcutSnapshot2(
    id : Int,
    override val shortcutId :String,
    private val timeStamp: Long,
    override val packageName: String,
    private val serialNumber: Long,
    override val flags: Int
) : ShortcutSnapshot {




    override fun title(): CharSequence {
        throw UnsupportedOperationException()
    }

    override fun timeStamp(): Long {
        // Returned exactly as passed to the constructor, with no unit conversion.
        return timeStamp
    }

    override fun intents(): Array<Intent> {
        throw UnsupportedOperationException()
    }

    override fun getId(): String {
        // Returns the string shortcutId, not the integer id given to the constructor.
        return shortcutId
    }

    override fun getIcon(density: Int): Drawable {
        throw UnsupportedOperationException()
    }

    override fun isPinned(): Boolean {
        // Example: flags 3 gives true, flags 4 gives false.
        return (flags and 2) == 2
    }

    override fun isSuspended(): Boolean {
        throw UnsupportedOperationException()
    }

    /** The Shortcut table hands the package name in as the short label. */
    override fun getShortLabel(): String {
        return packageName
    }

    override fun isDeleted(): Boolean {
        throw UnsupportedOperationException()
    }

    override fun getSummary(): CharSequence {
        throw UnsupportedOperationException()
    }

    override fun isArchived(): Boolean {
        throw UnsupportedOperationException()
    }

    override fun isEnabled(): Boolean {
        throw UnsupportedOperationException()
    }

    override fun getRank(): Int {
        throw UnsupportedOperationException()
    }

    override fun getCategories(): Set<String> {
        throw UnsupportedOperationException()
    }

    override fun getComponent(): ComponentName {
        throw UnsupportedOperationException()
    }

    override fun getDescription(): CharSequence {
        throw UnsupportedOperationException()
    }

    override fun getSerialNumber(): Long {
        // Returned unchanged from the constructor argument.
        return serialNumber
    }
}
