package dralalio.launcher.dialog

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.isVisible
import dralalio.launcher.R
import dralalio.launcher.core.LauncherContext
import dralalio.launcher.ui.ButtonDefaultBackground

/**
 * Presents a [ConfirmDialogModel]: title, message, icon, an optional content layout (the model's
 * contentLayout, bound by its layoutListener), an optional check row, the main button, the second
 * button (with its subtitle), the third button and the footer.
 */
class ConfirmDialog(host: DialogHost, model: ConfirmDialogModel) :
    DimmedDialog<ConfirmDialogModel>(host, model, R.layout.dialog_confirm) {

    val context: Context get() = activity
    val launcherModel: LauncherContext get() = launcher
    /** The view group holding the buttons and the content, for layout transitions. */
    val layoutRoot: ViewGroup get() = getRootView()

    init {
        createView()
    }

    override fun createView() {
        val root = getRootView()
        root.findViewById<TextView>(R.id.confirm_title)?.text = model.title
        root.findViewById<TextView>(R.id.confirm_message)?.let { bindText(it, model.message) }
        root.findViewById<ImageView>(R.id.confirm_icon)?.let {
            it.setImageDrawable(model.icon)
            it.isVisible = model.icon != null
        }
        root.findViewById<ViewGroup>(R.id.confirm_content)?.let { content ->
            content.removeAllViews()
            content.isVisible = model.contentLayout != 0
            if (model.contentLayout != 0) {
                val contentView = inflater.inflate(model.contentLayout, content, false)
                content.addView(contentView)
                model.layoutListener?.invoke(this, contentView)
            }
        }
        root.findViewById<CheckBox>(R.id.confirm_check)?.let { check ->
            check.isVisible = model.checkIcon != null || model.checkedListener != null
            check.setCompoundDrawablesRelativeWithIntrinsicBounds(model.checkIcon, null, null, null)
            check.setOnCheckedChangeListener(null)
            check.isChecked = model.checkEnabled
            check.setOnCheckedChangeListener { _, checked -> model.checkedListener?.invoke(this, checked) }
        }
        root.findViewById<TextView>(R.id.confirm_positive_button)?.let {
            bindButton(it, model.positiveText, model.positiveListener)
        }
        root.findViewById<TextView>(R.id.confirm_content_button)?.let {
            // The content button's subtitle is its second line.
            bindButton(it, ButtonDefaultBackground.combineTitle(model.contentText, model.contentSubtitle), model.contentListener)
        }
        root.findViewById<TextView>(R.id.confirm_negative_button)?.let {
            bindButton(it, model.negativeButtonText, model.negativeButtonListener)
        }
        root.findViewById<TextView>(R.id.confirm_footer)?.let {
            bindButton(it, model.footer, null)
        }
    }

    private fun bindText(view: TextView, text: CharSequence?) {
        view.text = text
        view.isVisible = !text.isNullOrEmpty()
    }

    /** A button is shown when it has a text; a click runs its handler and closes the dialog. */
    private fun bindButton(view: TextView, text: CharSequence?, handler: ((ConfirmDialog, View) -> Unit)?) {
        bindText(view, text)
        view.setOnClickListener { v ->
            handler?.invoke(this, v)
            dismiss()
        }
    }
}
