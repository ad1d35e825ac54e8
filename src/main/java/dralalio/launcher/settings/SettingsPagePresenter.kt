/*
 * Shows a settings page and passes taps back to its model. Each entry becomes a Row whose title is
 * a radio button, a switch or plain text, and all rows sit in one vertical list inside a scroll
 * view. The model loads at construction and again on start. Every switch tap goes through the
 * model, then all rows are rebound from it, so a refused change snaps back. Back rebuilds the
 * parent page with a fresh model.
 */
package dralalio.launcher.settings

import android.view.View
import android.widget.CompoundButton
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.ScrollView
import android.widget.Switch
import android.widget.TextView
import common.DialogPresenter
import dralalio.launcher.R

/** Shows a [SettingsPageModel] as a scrolling list of switches and rows. */
class SettingsPagePresenter(view: SettingsView, dialog: Dialog) : DialogPresenter(view, dialog) {
    private val model = dialog.model as SettingsPageModel
    private val context = view.dialogRootView.context
    /**
     * 16 dp in pixels, e.g. 44 at a density of 2.75.
     */
    private val padding = (16 * context.resources.displayMetrics.density).toInt()

    /** One row: the title (a switch or radio button for switch entries), its summary and the pro badge. */
    private inner class Row(val entry: SettingsEntry) {
        // A radio entry gets a RadioButton even without a key or reader, and that alone sends its
        // taps down the switch path.
        val title: TextView = when {
            entry.radio -> RadioButton(context)
            entry.isSwitch -> Switch(context)
            else -> TextView(context)
        }
        val summary = TextView(context)
        val badge = TextView(context).apply { setText(R.string.home_pro_badge) }
        val view = LinearLayout(context).apply {
            setPadding(padding, padding, padding, padding)
            addView(LinearLayout(context).apply {
                orientation = LinearLayout.VERTICAL
                addView(title)
                addView(summary)
            }, LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f))
            addView(badge)
        }

        init {
            if (entry.label != null) title.text = entry.label else title.setText(entry.title)
            val onTap = View.OnClickListener { tapped ->
                val button = title
                // When this runs, the CompoundButton has already flipped itself, so isChecked is
                // the value asked for. show() then rebinds every row from the model, which undoes
                // a refused change and updates the other rows.
                if (button !is CompoundButton) entry.onClick?.invoke(tapped) else {
                    model.setChecked(entry, button.isChecked)
                    show()
                }
            }
            title.setOnClickListener(onTap)
            // Plain rows react to a tap anywhere on the row; switch rows react only on the button.
            if (title !is CompoundButton) view.setOnClickListener(onTap)
        }

        fun bind() {
            (title as? CompoundButton)?.isChecked = model.isChecked(entry)
            val text = entry.summary?.invoke()
            summary.text = text
            summary.visibility = if (text == null) View.GONE else View.VISIBLE
            badge.visibility = if (entry.locked?.invoke() == true) View.VISIBLE else View.GONE
        }
    }

    private val rows = model.entries.map { Row(it) }
    private val pageView = ScrollView(context).apply {
        addView(LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            rows.forEach { addView(it.view) }
        })
    }

    init {
        model.load()
    }

    override fun show() {
        // show() runs again after every tap, so the page is added only on the first call.
        if (pageView.parent == null) {
            view.dialogRootView.addView(pageView)
        }
        rows.forEach { it.bind() }
    }

    override fun start() {
        model.load()
        show()
    }

    override fun destroy() {
        view.dialogRootView.removeView(pageView)
    }

    /** Back on a page opened from another goes back to that one. */
    override fun onBackPressed(): Boolean {
        // The parent gets a new model on the same host, so it reads current values.
        val parent = (dialog.factory as SettingsPage).parent ?: return false
        model.host.showDialog(Dialog(parent, parent.createModel(model.host)))
        return true
    }
}
