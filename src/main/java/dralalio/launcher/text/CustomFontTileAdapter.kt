/*
 * Adds a radio-button tile to the selection sheet adapter that draws its title in the tile's own
 * typeface. CustomFontTile reports the custom-font layout as its layoutRes, and createViewHolder
 * maps that same layout id to CustomFontViewHolder, so the tile and its holder must keep that id
 * in sync. The holder binds the base fields and then applies the typeface, and it registers an
 * enabled check for the checkbox.
 */
package dralalio.launcher.text

import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.view.View
import dralalio.launcher.R
import dralalio.launcher.dialog.SelectionAdapter
import kotlinx.coroutines.CoroutineDispatcher

class CustomFontTileAdapter(
    tiles: List<SelectionAdapter.Tile>,
    onDismiss: () -> Unit,
    private val onSelect: () -> Unit,
    private val dispatcher: CoroutineDispatcher
): SelectionAdapter<FontTile>(
    tiles,
    onDismiss,
    onSelect,
    dispatcher
) {
    /**
     * The custom-font layout id gets CustomFontViewHolder; any other view type goes to the base
     * adapter's holders.
     */
    override fun createViewHolder(v: View, viewType: Int): ViewHolder<out SelectionAdapter.Tile> {
        return when (viewType) {
            R.layout.dialog_sheet_tile_radio_button_custom_font -> CustomFontViewHolder(v)
            else -> super.createViewHolder(v, viewType)
        }
    }

    class CustomFontTile<ItemId>(
        title: CharSequence,
        subtitle: CharSequence,
        icon: suspend () -> Drawable?,
        onClick: (View, Boolean) -> Unit,
        iconRes: Int,
        id: ItemId?,
        isChecked: Boolean,
        spanSize: Int,
        isFocusable: Boolean,
        val typeface: Typeface,
        val enabledCheck: ((View) -> Boolean)?
    ): SelectionAdapter.IdTile<ItemId>(
        title,
        subtitle,
        icon,
        onClick,
        iconRes,
        id,
        isChecked,
        spanSize,
        isFocusable
    ) {
        override val layoutRes: Int
            get() = R.layout.dialog_sheet_tile_radio_button_custom_font

        /**
         * require throws IllegalArgumentException when other is not a CustomFontTile. Because
         * isChecked is also compared, a tile whose check state has flipped does not count as the
         * same item.
         */
        override fun isSameItem(other: Tile): Boolean {
            require(other is CustomFontTile<*>)
            return super.isSameItem(other) && isChecked == other.isChecked
        }

        // Copy with the checked state toggled.
        override fun copy(): IdTile<ItemId> {
            // The typeface and enabledCheck are passed through, so the toggled copy keeps the same
            // font and check rule.
            return CustomFontTile(
                title,
                subtitle,
                icon,
                onClick,
                iconRes,
                id,
                !isChecked,
                spanSize,
                isFocusable,
                typeface,
                enabledCheck
            )
        }
    }

    inner class CustomFontViewHolder(v: View)
        : TileViewHolder<CustomFontTile<FontTile>>(v) {

        init {
            // The lambda yields false when the tile has no enabledCheck.
            bindEnabledCheck(
                this,
                checkboxId
            ) { v, tile ->
                tile.enabledCheck?.invoke(v) ?: false
            }
        }

        override fun bind(tile: CustomFontTile<FontTile>) {
            super.bind(tile)

            // This runs after super.bind, so the base binding goes first and the tile's typeface
            // is the last one set on the title.
            titleView.setTypeface(tile.typeface)
        }
    }
}
