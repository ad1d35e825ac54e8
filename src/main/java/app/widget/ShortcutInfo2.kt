package app.widget

import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.View
import androidx.annotation.StringRes
import common.ItemEvent
import dralalio.launcher.core.AppCore
import dralalio.launcher.core.LauncherContext
import dralalio.launcher.dialog.ConfirmDialog
import dralalio.launcher.scrollbar.SectionKey

/**
 * An item of the launcher's lists that stands for something of one app and user: a hosted
 * widget, a shortcut, a Sesame shortcut or action. Its key is made from the icon info (type in the
 * upper half, id in the lower).
 */
abstract class ShortcutInfo2(
        val appCore: AppCore,
        val user: UserHandle2,
        val iconInfo: IconInfo
) : BaseItem(appCore, iconInfo.type, (iconInfo.type.toLong() shl 32) or (iconInfo.id.toLong() and 0xffffffffL)) {

    /** The user and app this item belongs to. */
    val handle: UserHandle2 get() = user

    /** The colour the dots icon pack draws this item in; 0 while unset (grey is used). */
    var iconRes: Int = 0

    var itemId: Int = iconInfo.id
        private set
    var label: CharSequence = ""
        private set
    var subtitle: CharSequence? = null
        private set
    var badge: Drawable? = null
        private set
    /** Display flags from setExpandedAt (subclasses keep their own `flags`). */
    var itemFlags: Int = 0
        private set
    var sortKey: Int = 0
        private set
    var rank: Int = 0
        private set
    private var section: SectionKey = SectionKey.empty()

    /** The holder this item was last bound to. */
    private var boundHolder: ItemModels.Base? = null

    open val isResizable: Boolean get() = false
    open val isRemovable: Boolean get() = false
    open val isReorderable: Boolean get() = false

    /**
     * Sets what the list shows for this item and the section it is sorted into.
     */
    fun setExpandedAt(id: Int, label: CharSequence, subtitle: CharSequence?, badge: Drawable?, flags: Int,
                      section: SectionKey, sortKey: Int, rank: Int) {
        this.itemId = id
        this.label = label
        this.subtitle = subtitle
        this.badge = badge
        this.itemFlags = flags
        this.section = section
        this.sortKey = sortKey
        this.rank = rank
    }

    override val scrollbar: SectionKey get() = section

    open fun getIcon(): Drawable? = loadIcon()

    /** The icon as stored for this item; getIcon shows it unless a subclass draws its own. */
    open fun loadIcon(): Drawable? = null

    /** Whether the item is shown (its visible state bit). */
    fun isDisplayed(): Boolean = super.isVisible()

    open fun isPinnable(): Boolean = false
    open fun isMovable(): Boolean = false
    open fun isDeletable(): Boolean = false
    open fun isDraggable(): Boolean = false

    /** After [item] was launched from the list: makes it visible again if it was hidden. */
    fun tryShow(launcherContext: LauncherContext, item: BaseItem): Boolean = item.tryShow()

    open fun getShortcutIcon(): Drawable? = getIcon()

    open fun isPinSupported(): Boolean = false

    open fun onClick(launcherContext: LauncherContext, v: View, item: BaseItem, savedInstanceState: Bundle?) {
    }

    open fun onBind(launcherContext: LauncherContext, row: View, event: ItemEvent, bundle: Bundle?) {
    }

    /** Asks before removing; items that can be removed override this. */
    open fun onRemove(ctx: LauncherContext) {
    }

    /** Asks the user to confirm [message] (the dialog's title); [onConfirm] runs when they do. */
    fun showConfirmDialog(@StringRes message: Int, onConfirm: (ConfirmDialog, View) -> Unit) {
        appCore.dialogManager.showDialog {
            setTitleResource(message)
            setPositiveButton(android.R.string.ok, onConfirm)
            setNegativeButtonRes(android.R.string.cancel)
        }
    }

    /** The holder that shows this item; only valid once it was bound. */
    fun widgetHolder(): ItemModels.Base =
            boundHolder ?: throw IllegalStateException("Item is not bound: $this")

    override fun bindItem(m: ItemModels.Base) {
        boundHolder = m
    }
}
