package dralalio.launcher.text

import android.graphics.Typeface
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import dralalio.launcher.R
import dralalio.launcher.core.LauncherContext
import dralalio.launcher.dialog.DialogHost
import dralalio.launcher.dialog.DialogModel
import dralalio.launcher.dialog.DialogPresenter
import dralalio.launcher.dialog.RecyclerDialog
import kotlinx.coroutines.Dispatchers

/** The custom font chooser. */
object FontChooser {
    /** The text sizes offered beside the fonts. */
    val sizes = listOf(14, 16, 18, 20)

    /**
     * A sheet of the text sizes, the default font, the font files of the launcher's font folder
     * and the pro font, as [CustomFontTileAdapter] tiles; a pick is handed
     * to [onPick] as a [FontItem]. A long press on a font file offers to remove it.
     */
    class ChooserModel(
        val context: LauncherContext,
        val onPick: (Any) -> Unit
    ) : DialogModel() {
        /** A choice of the chooser: a [FontSizeOption] size or a [FontFileOption] font. */
        class FontItem(val tile: FontTile)

        override fun createPresenter(host: DialogHost): DialogPresenter<*> = ChooserDialog(host, this)
    }

    private class ChooserDialog(host: DialogHost, model: ChooserModel) : RecyclerDialog<ChooserModel>(host, model) {
        init {
            val fonts = model.context.currentFont()
            val files = fonts.fontDir.listFiles()?.sortedBy { it.name }.orEmpty()
            val tiles = sizes.map { size ->
                tile(size.toString(), FontSizeOption(size), Typeface.DEFAULT) { fonts.currentSize == size }
            } + (listOf(null) + files).map { file ->
                val typeface = if (file == null) Typeface.DEFAULT else try {
                    Typeface.createFromFile(file)
                } catch (e: RuntimeException) {
                    Typeface.DEFAULT
                }
                tile(file?.name ?: activity.getString(R.string.font_default), FontFileOption(file), typeface) { fonts.panelState != 3 && fonts.currentFile == file }
            } + tile(activity.getString(R.string.font_family_niagara_pro), ProFontOption, fonts.niagaraProTypeface) { fonts.panelState == 3 }
            lateinit var adapter: CustomFontTileAdapter
            adapter = CustomFontTileAdapter(tiles, { dismiss() }, {
                val picked = adapter.selectedIds.lastOrNull()
                dismiss()
                picked?.let { model.onPick(ChooserModel.FontItem(it)) }
            }, Dispatchers.IO)
            val list = getRecyclerView()
            list.adapter = adapter
            list.addOnChildAttachStateChangeListener(object : RecyclerView.OnChildAttachStateChangeListener {
                override fun onChildViewAttachedToWindow(view: View) {
                    val file = (tiles.getOrNull(list.getChildAdapterPosition(view))?.id as? FontFileOption)?.file
                    view.setOnLongClickListener(file?.let { View.OnLongClickListener { v -> FontRemoveAction(it, fonts, model.context).onRemoveClicked(v) } })
                }

                override fun onChildViewDetachedFromWindow(view: View) = Unit
            })
        }

        private fun tile(title: String, id: FontTile, typeface: Typeface, current: () -> Boolean) =
            CustomFontTileAdapter.CustomFontTile(title, "", { null }, { _, _ -> }, 0, id,
                current(), 1, true, typeface) { current() }
    }
}
