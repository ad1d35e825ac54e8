/*
 * Builds every row of the pro screen in code, with no layout files. Each Item subclass maps to its
 * own view type, 0 to 3. onCreateViewHolder builds a bare view for that type, and onBindViewHolder
 * casts it back and fills it from the item. setItems replaces the whole list, and each Item's id
 * serves as the stable row id.
 */
package dralalio.launcher.purchase

import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.recyclerview.widget.RecyclerView
import dralalio.launcher.core.LauncherContext

/** The rows of the pro screen: headers, benefits, link buttons and the promotion. */
class PurchaseAdapter(
    private val launcherContext: LauncherContext,
    private val viewModel: PurchaseViewModel
) : RecyclerView.Adapter<PurchaseAdapter.Holder>() {

    /**
     * Binding reads the badge only to set the row's alpha.
     */
    enum class ItemBadge {
        /** Included in pro now. */
        BENEFIT,

        /** Planned, not available yet. */
        WIP
    }

    /**
     * The id becomes the stable row id, so ids must differ within one list. Because the class is
     * sealed, the when blocks below need no else branch.
     */
    sealed class Item(val id: Int)

    class BenefitItem(id: Int, val text: String, val badge: ItemBadge) : Item(id)

    class HeaderItem(id: Int, val text: String) : Item(id)

    class ButtonItem(id: Int, val text: String, val onClick: () -> Unit) : Item(id)

    class ProductItem(id: Int, val message: CharSequence, val drawable: Drawable, @DrawableRes val iconRes: Int) : Item(id)

    class Holder(view: View) : RecyclerView.ViewHolder(view)

    private var items: List<Item> = emptyList()

    init {
        /**
         * RecyclerView throws if this is changed once the adapter has observers, so it is set in
         * the constructor.
         */
        setHasStableIds(true)
    }

    /** Shows [items] in order; missing items are left out. */
    fun setItems(items: List<Item?>) {
        // For example, [header, null, benefit] shows two rows.
        this.items = items.filterNotNull()
        // With no diffing, every row is rebound.
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = items.size

    override fun getItemId(position: Int): Long = items[position].id.toLong()

    /**
     * These numbers must match the branches in onCreateViewHolder; the else branch there builds
     * the type 3 row.
     */
    override fun getItemViewType(position: Int): Int = when (items[position]) {
        is HeaderItem -> 0
        is BenefitItem -> 1
        is ButtonItem -> 2
        is ProductItem -> 3
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        val context = parent.context
        // Pixels from dp: at density 2.0, 16 dp gives 32 px.
        val padding = dp(parent, 16)
        val view: View = when (viewType) {
            0 -> TextView(context).apply {
                setTypeface(typeface, Typeface.BOLD)
                setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f)
                // Headers get twice the padding above and half below, so 32 dp on top and 8 dp at
                // the bottom.
                setPadding(padding, padding * 2, padding, padding / 2)
            }
            1 -> TextView(context).apply {
                setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
                setPadding(padding, padding / 2, padding, padding / 2)
            }
            2 -> Button(context)
            else -> LinearLayout(context).apply {
                orientation = LinearLayout.HORIZONTAL
                gravity = Gravity.CENTER_VERTICAL
                setPadding(padding, padding, padding, padding)
                addView(ImageView(context), LinearLayout.LayoutParams(dp(parent, 48), dp(parent, 48)))
                addView(TextView(context).apply { setPadding(padding, 0, padding, 0) },
                    LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
                addView(ImageView(context), LinearLayout.LayoutParams(dp(parent, 24), dp(parent, 24)))
            }
        }
        // Every row spans the list's full width.
        view.layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        return Holder(view)
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        when (val item = items[position]) {
            is HeaderItem -> (holder.itemView as TextView).text = item.text
            is BenefitItem -> (holder.itemView as TextView).apply {
                text = item.text
                // Planned features are shown dimmed.
                alpha = if (item.badge == ItemBadge.WIP) 0.6f else 1f
            }
            is ButtonItem -> (holder.itemView as Button).apply {
                text = item.text
                // The listener is replaced on each bind, so a recycled button runs the current
                // item's action.
                setOnClickListener { item.onClick() }
            }
            is ProductItem -> (holder.itemView as LinearLayout).apply {
                (getChildAt(0) as ImageView).setImageDrawable(item.drawable)
                (getChildAt(1) as TextView).text = item.message
                (getChildAt(2) as ImageView).setImageResource(item.iconRes)
            }
        }
    }

    /**
     * toInt truncates: 16 dp at density 1.5 gives 24 px, and 1 dp at 0.75 gives 0.
     */
    private fun dp(parent: View, value: Int): Int =
        (value * parent.resources.displayMetrics.density).toInt()
}
