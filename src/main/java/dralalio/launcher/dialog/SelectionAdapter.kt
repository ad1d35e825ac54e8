/*
 * Backs a RecyclerView list of tiles whose layout resource doubles as the view type. A shared set
 * of selected ids drives each checked state: withSelection swaps an id tile for a flipped copy
 * whenever its flag disagrees with the set, on construction, on setItems and after each tap.
 * Holders bind text, checks and an icon loaded on the given dispatcher inside the given scope.
 */
package dralalio.launcher.dialog

import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import dralalio.launcher.R
import dralalio.launcher.core.LauncherContext
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Adapter of a sheet dialog's list of tiles. Tiles with an id are options of which one is
 * selected at a time ([selectedIds]); a tap on one selects it and reports [onSelect]. A tap on a
 * tile without an id runs its action and reports [onDismiss].
 */
open class SelectionAdapter<ItemId> private constructor(
    initialTiles: List<Tile>,
    initialSelection: Collection<ItemId>,
    private val onSelect: () -> Unit,
    private val onDismiss: () -> Unit,
    private val scope: CoroutineScope,
    private val dispatcher: CoroutineDispatcher
) : RecyclerView.Adapter<SelectionAdapter.ViewHolder<out SelectionAdapter.Tile>>() {

    /**
     * Starts with no tiles, so they arrive through setItems. The hub itself serves as the
     * coroutine scope for icon loads, which run on Dispatchers.IO.
     */
    constructor(initialSelection: Collection<ItemId>, onSelect: () -> Unit, onDismiss: () -> Unit, launcher: LauncherContext) :
        this(emptyList(), initialSelection, onSelect, onDismiss, launcher, Dispatchers.IO)

    /**
     * Takes onDismiss before onSelect, the reverse of the primary constructor. The selection
     * starts only from tiles already checked, and icon coroutines run in a new MainScope.
     */
    constructor(tiles: List<Tile>, onDismiss: () -> Unit, onSelect: () -> Unit, dispatcher: CoroutineDispatcher) :
        this(tiles, emptyList(), onSelect, onDismiss, MainScope(), dispatcher)

    /** A row of the list; [icon] is loaded on the adapter's dispatcher. */
    open class Tile(
        val title: CharSequence,
        val subtitle: CharSequence,
        val icon: suspend () -> Drawable?,
        val onClick: (View, Boolean) -> Unit,
        val iconRes: Int,
        val spanSize: Int,
        val isFocusable: Boolean
    ) {
        open val layoutRes: Int
            get() = R.layout.dialog_sheet_tile

        open fun isSameItem(other: Tile): Boolean = this === other
    }

    /** A selectable row that stands for [id]. */
    open class IdTile<ItemId>(
        title: CharSequence,
        subtitle: CharSequence,
        icon: suspend () -> Drawable?,
        onClick: (View, Boolean) -> Unit,
        iconRes: Int,
        val id: ItemId?,
        val isChecked: Boolean,
        spanSize: Int,
        isFocusable: Boolean
    ) : Tile(title, subtitle, icon, onClick, iconRes, spanSize, isFocusable) {

        override val layoutRes: Int
            get() = R.layout.dialog_sheet_tile_radio_button

        /**
         * Compares only ids, so a checked and an unchecked copy of one tile, or a switch and an
         * option sharing an id, count as the same item.
         */
        override fun isSameItem(other: Tile): Boolean = other is IdTile<*> && other.id == id

        /** The same tile with the checked state toggled. */
        open fun copy(): IdTile<ItemId> =
            IdTile(title, subtitle, icon, onClick, iconRes, id, !isChecked, spanSize, isFocusable)
    }

    /** A selectable row that is switched on and off by itself, beside the one selected option. */
    open class ToggleTile<ItemId>(
        title: CharSequence,
        subtitle: CharSequence,
        icon: suspend () -> Drawable?,
        onClick: (View, Boolean) -> Unit,
        iconRes: Int,
        id: ItemId?,
        isChecked: Boolean,
        spanSize: Int,
        isFocusable: Boolean
    ) : IdTile<ItemId>(title, subtitle, icon, onClick, iconRes, id, isChecked, spanSize, isFocusable) {
        override val layoutRes: Int
            get() = R.layout.dialog_sheet_tile_switch

        override fun copy(): IdTile<ItemId> =
            ToggleTile(title, subtitle, icon, onClick, iconRes, id, !isChecked, spanSize, isFocusable)
    }

    abstract class ViewHolder<T : Tile>(view: View) : RecyclerView.ViewHolder(view) {
        abstract fun bind(tile: T)
    }

    open inner class TileViewHolder<T : Tile>(view: View) : ViewHolder<T>(view) {
        val titleView: TextView = view.findViewById(R.id.tile_title)
        val subtitleView: TextView? = view.findViewById(R.id.tile_subtitle)
        val iconView: ImageView? = view.findViewById(R.id.tile_icon)
        /**
         * Pairs of view id and predicate added through bindEnabledCheck. They are applied after
         * the IdTile state on each bind, so one registered for checkboxId overrides it.
         */
        internal val checks = mutableListOf<Pair<Int, (View, T) -> Boolean>>()
        /**
         * The icon load for the tile last bound here. bindIcon cancels it, so a slow load for an
         * earlier tile cannot land in a recycled row.
         */
        private var iconJob: Job? = null

        override fun bind(tile: T) {
            titleView.text = tile.title
            subtitleView?.let {
                it.text = tile.subtitle
                it.isVisible = tile.subtitle.isNotEmpty()
            }
            itemView.isFocusable = tile.isFocusable
            bindIcon(tile)
            (tile as? IdTile<*>)?.let { idTile ->
                itemView.findViewById<CompoundButton>(checkboxId)?.isChecked = idTile.isChecked
            }
            for ((id, check) in checks) {
                itemView.findViewById<CompoundButton>(id)?.isChecked = check(itemView, tile)
            }
            // Set again on each bind because a selection change replaces tiles with copies, and
            // the listener must carry the current one.
            itemView.setOnClickListener { view -> onTileClicked(view, tile) }
        }

        private fun bindIcon(tile: T) {
            val view = iconView ?: return
            iconJob?.cancel()
            // Shows the resource, or clears the image, at once, before the suspend loader returns.
            if (tile.iconRes != 0) view.setImageResource(tile.iconRes) else view.setImageDrawable(null)
            iconJob = scope.launch {
                val drawable = withContext(dispatcher) { tile.icon() }
                if (drawable != null) view.setImageDrawable(drawable)
                // A null load keeps the resource image. The view is hidden only when there is
                // neither a loaded drawable nor a resource.
                view.isVisible = drawable != null || tile.iconRes != 0
            }
        }
    }

    /** Id of the check box or radio button in a tile's layout. */
    val checkboxId: Int = R.id.tile_checkbox

    @Suppress("UNCHECKED_CAST")
    private val selected = LinkedHashSet<ItemId>(initialSelection).apply {
        // Seeds the set from the given ids, then adds the id of every checked tile. The
        // LinkedHashSet drops duplicates and keeps insertion order, which selectedIds reports.
        initialTiles.filterIsInstance<IdTile<*>>().filter { it.isChecked && it.id != null }.forEach { add(it.id as ItemId) }
    }
    private var tiles: List<Tile> = initialTiles.map(::withSelection)

    val selectedIds: Collection<ItemId>
        get() = selected

    fun setItems(list: List<Tile>) {
        // The selection is kept across lists: new tiles are checked against it, and ids missing
        // from the new list stay selected.
        tiles = list.map(::withSelection)
        notifyDataSetChanged()
    }

    /** Sets the checked state of [holder]'s [checkboxId] view from [check] whenever it is bound. */
    fun <T : Tile> bindEnabledCheck(holder: TileViewHolder<T>, checkboxId: Int, check: (View, T) -> Boolean) {
        holder.checks += checkboxId to check
    }

    open fun createViewHolder(v: View, viewType: Int): ViewHolder<out Tile> = TileViewHolder<Tile>(v)

    override fun getItemCount(): Int = tiles.size

    override fun getItemViewType(position: Int): Int = tiles[position].layoutRes

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder<out Tile> =
        createViewHolder(LayoutInflater.from(parent.context).inflate(viewType, parent, false), viewType)

    @Suppress("UNCHECKED_CAST")
    override fun onBindViewHolder(holder: ViewHolder<out Tile>, position: Int) {
        (holder as ViewHolder<Tile>).bind(tiles[position])
    }

    @Suppress("UNCHECKED_CAST")
    private fun onTileClicked(view: View, tile: Tile) {
        if (tile !is IdTile<*>) {
            // A plain tile acts as a command: onClick gets false, then the dialog is told to
            // dismiss.
            tile.onClick(view, false)
            onDismiss()
            return
        }
        // An id tile with a null id ignores the tap entirely, with no onClick.
        val id = tile.id as ItemId? ?: return
        tile.onClick(view, true)
        if (tile is ToggleTile<*>) {
            // A switch flips on its own: remove returns false when the id was absent, and then it
            // is added.
            if (!selected.remove(id)) selected += id
        } else {
            val toggles = tiles.filterIsInstance<ToggleTile<*>>().map { it.id }
            // An option drops every selected id that is not a switch in the current list, then
            // adds itself. Example: with {opt1, sw} selected, a tap on opt2 leaves {sw, opt2}.
            selected.retainAll { it in toggles }
            selected += id
        }
        tiles = tiles.map(::withSelection)
        notifyDataSetChanged()
        // Reported last, so onSelect reads the updated selectedIds.
        onSelect()
    }

    /** The tile with its checked state matching the selection. */
    @Suppress("UNCHECKED_CAST")
    private fun withSelection(tile: Tile): Tile {
        if (tile !is IdTile<*>) return tile
        val shouldCheck = tile.id != null && (tile.id as ItemId) in selected
        // copy flips the flag and runs only when the flag differs, so the result matches the set.
        // Tiles that already match keep their instance.
        return if (tile.isChecked != shouldCheck) (tile as IdTile<ItemId>).copy() else tile
    }
}
