package dralalio.launcher.settings

import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.Switch
import common.DialogPresenter

/** Shows a [SettingsPageModel] as a scrolling list of switches. */
class SettingsPagePresenter(view: SettingsView, dialog: Dialog) : DialogPresenter(view, dialog) {
    private val model = dialog.model as SettingsPageModel
    private val context = view.dialogRootView.context
    private val switches = model.entries.map { entry ->
        Switch(context).apply {
            setText(entry.title)
            val padding = (16 * resources.displayMetrics.density).toInt()
            setPadding(padding, padding, padding, padding)
            setOnCheckedChangeListener { _, checked -> model.setChecked(entry, checked) }
        }
    }
    private val pageView = ScrollView(context).apply {
        addView(LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            switches.forEach { addView(it) }
        })
    }

    override fun show() {
        if (pageView.parent == null) {
            view.dialogRootView.addView(pageView)
        }
        model.entries.forEachIndexed { i, entry -> switches[i].isChecked = model.isChecked(entry) }
    }

    override fun start() {
        model.load()
        show()
    }

    override fun destroy() {
        view.dialogRootView.removeView(pageView)
    }
}
