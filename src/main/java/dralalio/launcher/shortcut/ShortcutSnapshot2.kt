package dralalio.launcher.shortcut

import android.content.ComponentName
import android.content.Intent
import android.graphics.drawable.Drawable

/**
 * Holds only the id, row id, short label, serial number and flags. Every other accessor throws
 * UnsupportedOperationException, so callers may read only those five values.
 */
class ShortcutSnapshot2(
    i : Int,
    override val shortcutId :String,
    private val rowId: Long,
    private val shortLabel: String,
    private val serialNumber: Long,
    override val flags: Int
) : ShortcutSnapshot {

    /** The Shortcut table hands the package name in as the short label. */
    override val packageName get() = shortLabel




    override fun title(): CharSequence {
        throw UnsupportedOperationException()
    }

    override fun rowIdValue(): Long {
        return rowId
    }

    override fun intents(): Array<Intent> {
        throw UnsupportedOperationException()
    }

    override fun getId(): String {
        return shortcutId
    }

    override fun getIcon(density: Int): Drawable {
        throw UnsupportedOperationException()
    }

    /**
     * Pinned when flag bit 2 is set, matching ShortcutInfo2.isPinned.
     */
    override fun isPinned(): Boolean {
        return (flags and 2) == 2
    }

    override fun isSuspended(): Boolean {
        throw UnsupportedOperationException()
    }

    override fun getShortLabel(): String {
        return shortLabel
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
        return serialNumber
    }
}
