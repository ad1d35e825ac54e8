package app.widget

import android.view.View
import dralalio.launcher.core.LauncherContext
import dralalio.launcher.scrollbar.SectionKey

abstract class BaseItem(val host: LauncherContext, val index: Int, open val key: Long = KeySource.generator.nextKey()) {
	protected val context = host.context
	protected val holder = host.holder
	val launcherContext: LauncherContext get() = host

	// Never assigned here; subclasses override the getter.
	open val isSelected: Boolean = false

	open var offset: Int = 0
		protected set

	/**
	 * Starts as STATE_ENABLED, which equals STATE_VISIBLE, so a new item is visible and not
	 * expanded.
	 */
	open var state = STATE_ENABLED

	/**
	 * Unlike equals, this ignores key and compares only state bits and index.
	 */
	open fun isSameItem(v: BaseItem) = v.state == state
			&& v.index == index

	/**
	 * Identity rests on key alone, so two items with equal index and state are still distinct in
	 * hash sets.
	 */
	override fun hashCode() = key.hashCode()

	override fun equals(other: Any?): Boolean =
		if (this === other) {
			true
		} else if (other !is BaseItem)
			false
		else key == other.key

	open fun isVisible() = state and STATE_VISIBLE == STATE_VISIBLE

	open fun setVisible(isVisible: Boolean) {
		state = if (isVisible) state or STATE_VISIBLE else state and STATE_VISIBLE.inv()
	}

	open fun onAttach(v: ItemModels.Base, shadow: View) {
	}

	open fun onItemLongClick(m: ItemModels.Base, view: View): Boolean = when (this) {
		is ShortcutItem -> {
			val b = shortcutInfo()
			if (b.canLaunch()) {
				ShortcutLauncher.launch(host, m.view, b)
				true
			} else {
				false
			}
		}
		else -> false
	}

	/**
	 * Returns true only when this call made a hidden item visible.
	 */
	fun tryShow() = isVisible().not()
		.also { if (it) setVisible(true) }

	fun setExpanded(isToExpand: Boolean) {
		state = if (isToExpand) state or STATE_EXPANDED else state and STATE_EXPANDED.inv()
	}

	fun updateVisibility(m: ItemModels.Base) {
		val isVisible = isVisible()
		if (isVisible != (m.view.visibility == View.VISIBLE))
			// Hidden items stay INVISIBLE, not GONE, and are bound only while visible.
			m.view.visibility = if (isVisible)
				View.VISIBLE
			else
				View.INVISIBLE

		if (isVisible) {
			bindItem(m)
		}
	}

	protected abstract fun bindItem(m: ItemModels.Base)

	override fun toString() = "BTTD(Ow7v2ymkY/E=$index, JAM=$key)"

	open val scrollbar: SectionKey get() = SectionKey.empty()

	fun updateForScroll(scrollView: SectionKey?) {
		// A null scrollView always hides the item, because scrollbar is never null.
		setVisible(scrollView == scrollbar)
	}

	open fun hasSameKey(v: BaseItem): Boolean = key == v.key

	/** The row type in the home list; null for rows without one. */
	open val viewType: common.ViewType? get() = null

	private var itemPosition = 0

	open fun getPosition(): Int = itemPosition

	open fun setPosition(i: Int) {
		itemPosition = i
	}

	/** Whether the row would draw exactly the same as the other's. */
	open fun hasSameContent(v: BaseItem): Boolean = isSameItem(v)

	/** Called when the list expands this item at a position. */
	open fun setExpandedAt(position: Int, scrollOffset: Int) {
		setExpanded(true)
	}

	// Only the first position is forwarded to the holder.
	open fun onItemMoved(position: Int, previousPosition: Int) {
		holder.notifyItemChanged(position)
	}

	companion object {

		private const val STATE_VISIBLE = 0b1

		private const val STATE_ENABLED = STATE_VISIBLE

		private const val STATE_EXPANDED = 0b10
	}
}
