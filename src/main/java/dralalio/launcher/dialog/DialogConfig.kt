/*
 * Builds the confirm dialog model that ConfirmDialog presents. The constructor runs the caller's
 * block once on a fresh DialogBuilder, then init copies every builder slot into a read-only
 * property, so the model cannot change after construction. Several builder methods write the same
 * slots (contentText, message, footer, cancelable), so within one block the last call to touch a
 * slot wins. The title is the only required value; createPresenter hands the finished model to a
 * ConfirmDialog.
 */
package dralalio.launcher.dialog

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.View
import androidx.annotation.LayoutRes
import androidx.annotation.StringRes
import dralalio.launcher.R
import dralalio.launcher.purchase.PurchaseManager
import dralalio.launcher.purchase.PurchaseSource

class DialogConfig(
    private val context: Context,
    val cancelableRequested: Boolean,
    builder: DialogBuilder.() -> Unit
) :
    DialogModel() {

    /**
     * An inner class, so its resource helpers can resolve ids through the outer model's context
     * while the block runs.
     */
    inner class DialogBuilder {

        /**
         * Writable from the block only through setIcon and setIconResource.
         */
        var icon: Drawable? = null
            private set

        var checkIcon: Drawable? = null

        /**
         * Shown as the content button's second line, under contentText.
         */
        var contentSubtitle: CharSequence? = null

        /**
         * Must be set before the block ends, or init throws.
         */
        var title: CharSequence? = null
            private set

        /**
         * Shared by setMessage, its resource variants and setCheckText, so a later check text
         * replaces an earlier message.
         */
        var message: CharSequence? = null

        var contentText: CharSequence? = null

        var positiveText: CharSequence? = null

        var footer: CharSequence? = null

        var dismissHandler: ((dialog: ConfirmDialog) -> Unit)? = null

        var positiveHandler: ((ConfirmDialog, View) -> Unit)? = null

        var contentHandler: ((ConfirmDialog, View) -> Unit)? = null

        var layoutHandler: ((ConfirmDialog, View) -> Unit)? = null

        /** The third button (setNegativeButtonRes), beside the content and positive buttons. */
        var negativeButtonText: CharSequence? = null

        var negativeButtonHandler: ((ConfirmDialog, View) -> Unit)? = null

        var checkedHandler: ((ConfirmDialog, Boolean) -> Unit)? = null
            private set

        /**
         * Defaults to true; setDismissible and setCheckIcon both overwrite it.
         */
        var cancelable: Boolean = true

        /**
         * The check row's initial checked state; setCheckText and setChecked set it.
         */
        var checkEnabled = false

        var autoDismiss = false
            private set

        /**
         * Zero means no content layout, and ConfirmDialog then hides the content container.
         */
        @LayoutRes
        var layoutId: Int = 0

        /**
         * This replaces title, message and handler. Because no footer is passed, any earlier
         * footer is cleared to null.
         */
        fun setPreviewButton(purchaseManager: PurchaseManager, purchased: Boolean = false) {
            // The preview info is fetched once here; the click handler reuses that same info
            // object.
            val info = purchaseManager.previewInfo(purchased, PurchaseSource.FEATURE_PREVIEW)
            setContent(
                info.title,
                info.message,
                handler = { _, view ->
                    info.onClick(view)
                }
            )
        }

        /**
         * The positive slot is labelled for the action the tap performs: enable = true gives
         * button_disable, false gives button_keep_disabled.
         */
        fun setToggleButton(enable: Boolean, handler: ((ConfirmDialog, View) -> Unit)? = null) {
            setPositiveButtonRes(
                when (enable) {
                    true -> R.string.button_disable
                    else -> R.string.button_keep_disabled
                },
                handler
            )
        }

        /**
         * Fills the content slot through setContentResources, so it also clears any earlier
         * content subtitle and footer.
         */
        fun setEnableButton(enable: Boolean, handler: ((ConfirmDialog, View) -> Unit)?) {
            setContentResources(
                when (enable) {
                    true -> R.string.button_keep_enabled
                    else -> R.string.button_enable
                },
                handler = handler
            )
        }

        fun setCancelButton(handler: ((ConfirmDialog, View) -> Unit)? = null) {
            setPositiveButtonRes(R.string.button_cancel, handler)
        }

        /**
         * Sets both in one call, and a null handler clears any earlier layout handler.
         */
        fun setContentLayout(@LayoutRes layoutId: Int, handler: ((ConfirmDialog, View) -> Unit)?) {
            this.layoutId = layoutId
            this.layoutHandler = handler
        }

        fun setIconResource(iconId: Int) {
            setIcon(context.getDrawable(iconId))
        }

        fun setIcon(drawable: Drawable?) {
            icon = drawable
        }

        fun setCheckIconResource(iconId: Int, tapToLaunch: Boolean) {
            setCheckIcon(context.getDrawable(iconId), tapToLaunch)
        }

        /**
         * The second argument also becomes the dialog's cancelable flag, replacing an earlier
         * setDismissible; a later setDismissible replaces it in turn.
         */
        fun setCheckIcon(drawable: Drawable?, previewEnabled: Boolean) {
            checkIcon = drawable
            cancelable = previewEnabled
        }

        fun setCheckTextResource(textId: Int, enabled: Boolean = false) {
            setCheckText(context.getText(textId), enabled)
        }

        fun setCheckText(text: CharSequence?, enabled: Boolean = false) {
            message = text
            checkEnabled = enabled
        }

        /**
         * Fills two slots: the content slot with an enable button or a purchase preview, then the
         * positive slot with a toggle button.
         */
        fun setPurchaseToggle(
            purchaseManager: PurchaseManager,
            enabled: Boolean,
            offHandler: ((dialog: ConfirmDialog) -> Unit)? = null,
            onHandler: ((ConfirmDialog, Boolean) -> Unit)?
        ) {
            // Checked while the block runs; the click handler checks again, so a change in between
            // takes the off path.
            if (purchaseManager.dragging().isEnabled) {
                // Example with enabled = false and the feature available: the content button reads
                // button_enable and calls onHandler(dialog, true).
                setEnableButton(enabled) { dialog, _ ->
                    if (enabled || !purchaseManager.dragging().isEnabled) {
                        offHandler?.invoke(dialog)
                    } else {
                        onHandler?.invoke(dialog, true)
                    }
                }
            } else {
                setPreviewButton(purchaseManager, false)
            }
            // With enabled = false this reads button_keep_disabled and calls offHandler; with
            // enabled = true it reads button_disable and calls onHandler(dialog, false).
            setToggleButton(enabled) { dialog, _ ->
                if (enabled) {
                    onHandler?.invoke(dialog, false)
                } else {
                    offHandler?.invoke(dialog)
                }
            }
        }

        /**
         * A message or footer id of 0 becomes null, which hides that line in ConfirmDialog.
         */
        fun setContentResources(
            @StringRes titleId: Int,
            @StringRes messageId: Int = 0,
            @StringRes footerId: Int = 0,
            handler: ((ConfirmDialog, View) -> Unit)? = null
        ) {
            setContent(
                context.getText(titleId),
                messageId.takeIf { it != 0 }?.let(context::getText),
                footerId.takeIf { it != 0 }?.let(context::getText),
                handler
            )
        }

        /**
         * Every argument is written, so an omitted one resets its slot to null. For example,
         * setContent(title) drops an earlier footer and content handler.
         */
        fun setContent(
            title: CharSequence? = null,
            message: CharSequence? = null,
            footer: CharSequence? = null,
            handler: ((ConfirmDialog, View) -> Unit)? = null
        ) {
            contentText = title
            contentSubtitle = message
            this.footer = footer
            contentHandler = handler
        }

        fun setTitleResource(@StringRes textId: Int) {
            setTitle(context.getText(textId))
        }

        /** The dialog's title. */
        fun setTitleText(@StringRes textId: Int) = setTitleResource(textId)

        /** The dialog's message text. */
        fun setContent(@StringRes textId: Int) = setMessage(textId)

        /** Shows the check row checked for [item], e.g. the font in use. */
        fun setChecked(@Suppress("UNUSED_PARAMETER") item: Any) {
            // The argument is ignored; any call just starts the check row checked.
            checkEnabled = true
        }

        /** The footer without an action of its own; the buttons stay as they are. */
        fun setDefaultFooter() {
            // A null footer makes ConfirmDialog hide the footer view.
            footer = null
        }

        fun setTitle(text: CharSequence?) {
            title = text
        }

        fun setCheckedHandler(handler: ((ConfirmDialog, Boolean) -> Unit)?) {
            checkedHandler = handler
        }

        fun setPositiveButtonRes(
            @StringRes textId: Int,
            handler: ((ConfirmDialog, View) -> Unit)? = null
        ) {
            setPositiveButton(context.getText(textId), handler)
        }

        /**
         * Pass a null text to hide the positive button, since ConfirmDialog shows only buttons
         * with non-empty text.
         */
        fun setPositiveButton(text: CharSequence?, handler: ((ConfirmDialog, View) -> Unit)?) {
            positiveText = text
            positiveHandler = handler
        }

        /** The dialog's message. */
        @JvmName("setMessageText")
        fun setMessage(text: CharSequence?) {
            message = text
        }

        fun setMessage(@StringRes textId: Int) {
            setMessage(context.getText(textId))
        }

        fun setMessageResource(@StringRes textId: Int) {
            setMessage(context.getText(textId))
        }

        fun setSubtitle(@StringRes textId: Int) {
            setMessage(context.getText(textId))
        }

        fun setPositiveButton(@StringRes textId: Int, handler: ((ConfirmDialog, View) -> Unit)?) {
            setPositiveButtonRes(textId, handler)
        }

        /**
         * The main action. It fills the content button (contentText), so a cancel or toggle
         * button (setCancelButton, setToggleButton) set in the same block stays beside it.
         */
        fun setPositive(@StringRes textId: Int, handler: ((ConfirmDialog, View) -> Unit)?) {
            // Uses the same slot as setContent and setNeutralButton, so calling them together
            // keeps only the last.
            setNeutralButton(textId, handler)
        }

        /** Fills the third button, so the content and positive buttons set in the same block stay. */
        fun setNegativeButtonRes(@StringRes textId: Int, handler: ((ConfirmDialog, View) -> Unit)? = null) {
            // The text is resolved immediately, so the id must be valid while the block runs.
            negativeButtonText = context.getText(textId)
            negativeButtonHandler = handler
        }

        /** Fills the second button (the content slot). */
        fun setNeutralButton(text: CharSequence?, handler: ((ConfirmDialog, View) -> Unit)?) {
            // Writes contentText and contentHandler but leaves contentSubtitle and the footer as
            // they were, unlike setContent.
            contentText = text
            contentHandler = handler
        }

        fun setNeutralButton(@StringRes textId: Int, handler: ((ConfirmDialog, View) -> Unit)?) {
            setNeutralButton(context.getText(textId), handler)
        }

        fun setNegativeButton(@StringRes textId: Int, handler: ((ConfirmDialog, View) -> Unit)? = null) {
            setNegativeButtonRes(textId, handler)
        }

        /** A content layout under the message, bound by [handler] with the dialog and its view. */
        fun setContent(@LayoutRes layoutId: Int, handler: ((ConfirmDialog, View) -> Unit)?) {
            setContentLayout(layoutId, handler)
        }

        /** The text under the buttons; a tap closes the dialog. */
        fun setFooterText(@StringRes textId: Int) {
            footer = context.getText(textId)
        }

        fun setDismissible(dismissible: Boolean = true) {
            // Called with no argument it makes the dialog cancelable.
            cancelable = dismissible
        }

        /** DialogManager.showDialog shows the model once this block has run. */
        fun show() = Unit

        fun setAutoDismiss(enabled: Boolean = true) {
            // Only stores the flag; the model exposes it through its autoDismiss override.
            autoDismiss = enabled
        }
    }

    /**
     * Non-null because init rejects a missing title.
     */
    val title: CharSequence

    val message: CharSequence?

    val footer: CharSequence?

    val icon: Drawable?

    val checkIcon: Drawable?

    val contentSubtitle: CharSequence?

    val checkEnabled: Boolean

    val contentText: CharSequence?

    val positiveText: CharSequence?

    val positiveListener: ((ConfirmDialog, View) -> Unit)?

    val layoutListener: ((ConfirmDialog, View) -> Unit)?

    val contentListener: ((ConfirmDialog, View) -> Unit)?

    val negativeButtonText: CharSequence?

    val negativeButtonListener: ((ConfirmDialog, View) -> Unit)?

    val checkedListener: ((ConfirmDialog, Boolean) -> Unit)?

    private val dismissListener: ((dialog: ConfirmDialog) -> Unit)?

    override val cancelable: Boolean

    /**
     * Copied from the builder's layoutId; zero means no content view is inflated.
     */
    @LayoutRes
    val contentLayout: Int

    override val autoDismiss: Boolean

    /**
     * A new presenter is made for each host, and every one reads this same model.
     */
    override fun createPresenter(host: DialogHost): DialogPresenter<out DialogModel> =
        ConfirmDialog(host, this)

    init {
        // The block runs here, during construction, so every value it reads (such as the purchase
        // state) is taken at this moment.
        val b = DialogBuilder().apply(builder)
        // A dialog without a title fails at construction with IllegalStateException, before any
        // view is built.
        title = b.title ?: throw IllegalStateException("Title cannot be null")
        message = b.message
        positiveListener = b.positiveHandler
        checkedListener = b.checkedHandler
        dismissListener = b.dismissHandler
        contentText = b.contentText
        icon = b.icon
        checkIcon = b.checkIcon
        positiveText = b.positiveText
        contentListener = b.contentHandler
        layoutListener = b.layoutHandler
        // Defaults to true unless the block changed it through setDismissible or setCheckIcon.
        cancelable = b.cancelable
        autoDismiss = b.autoDismiss
        contentSubtitle = b.contentSubtitle
        checkEnabled = b.checkEnabled
        footer = b.footer
        contentLayout = b.layoutId
        negativeButtonText = b.negativeButtonText
        negativeButtonListener = b.negativeButtonHandler
    }
}

/** The confirm dialog model under its other name. */
typealias ConfirmDialogModel = DialogConfig
