package dralalio.launcher.dialog

import android.graphics.drawable.Drawable
import androidx.annotation.StringRes
import dralalio.launcher.core.LauncherContext

/**
 * A list dialog to pick one of several options, plus on/off switches, shown by
 * SelectableItemDialog. Options are exclusive among themselves; each switch is toggled on its
 * own. The selection callback gets every selected id: the picked option and the switches that are
 * on.
 */
open class DialogControls<ItemId>(
    private val launcher: LauncherContext,
    build: DialogControls<ItemId>.() -> Unit
) : DialogModel() {
    @StringRes
    var titleRes: Int = 0
        private set

    /** A line under the title; 0 for none. */
    @StringRes
    var summaryRes: Int = 0
        private set

    var showProBadge: Boolean = false

    /** While true when the dialog closes, the selection callback is skipped. */
    var reloadPending: Boolean = false

    var dismissOnSelect: Boolean = false

    var icon: Drawable? = null

    var tintIcon: Boolean = true

    private val selection = LinkedHashSet<ItemId>()

    val initialSelection: Set<ItemId>
        get() = selection

    /** Ids of the switch rows; all other rows are exclusive options. */
    val switchIds = HashSet<ItemId>()

    val items = ArrayList<SelectionAdapter.Tile>()

    var selectionCallback: ((Collection<ItemId>) -> Unit)? = null
        private set

    init {
        build()
    }

    fun setTitle(@StringRes res: Int) {
        titleRes = res
    }

    fun setSummary(@StringRes res: Int) {
        summaryRes = res
    }

    fun addOption(value: ItemId, @StringRes text: Int, @StringRes summary: Int, icon: suspend () -> Drawable?) =
        addOption(value, launcher.context.getText(text), if (summary != 0) launcher.context.getText(summary) else "", icon)

    fun addOption(value: ItemId, text: CharSequence, summary: CharSequence, icon: suspend () -> Drawable?) {
        items += SelectionAdapter.IdTile(text, summary, icon, { _, _ -> }, 0, value, false, 1, true)
    }

    /** Marks the option [value] as the current one. */
    fun setSelected(value: ItemId) {
        selection.removeAll { it !in switchIds }
        selection += value
    }

    fun addSwitch(value: ItemId, @StringRes text: Int, @StringRes summary: Int, default: Boolean) {
        switchIds += value
        items += SelectionAdapter.ToggleTile(launcher.context.getText(text), launcher.context.getText(summary), { null }, { _, _ -> }, 0, value, default, 1, true)
        if (default) {
            selection += value
        }
    }

    fun setOnSelected(callback: (Collection<ItemId>) -> Unit) {
        selectionCallback = callback
    }

    override fun createPresenter(host: DialogHost): DialogPresenter<*> = SelectableItemDialog(host, this)
}
