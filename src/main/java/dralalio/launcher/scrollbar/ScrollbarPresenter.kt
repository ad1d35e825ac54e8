/*
 * Drives a fast-scroll sidebar by publishing section entries and visibility through LiveData and
 * sending scroll commands as events on core.settings.events. A jump to one shortcut is kept in
 * pendingView and pendingScroll. It is announced at once when idle, replayed when a drag ends, and
 * consumed by scrollToItem. onListStateChanged sets loaded, which decides whether the stored items
 * or the current list's own entries are shown. The presenter subscribes itself to the settings bus
 * at construction.
 */
package dralalio.launcher.scrollbar

import androidx.lifecycle.MutableLiveData
import app.widget.ScreenContract
import app.widget.ScreenType
import app.widget.ScrollCallback
import app.widget.ScrollEvent
import app.widget.ScrollbarController
import app.widget.ScrollbarDefaults
import app.widget.ScrollbarView
import app.widget.ShortcutInfo2
import dralalio.launcher.core.AppCore
import dralalio.launcher.dialog.setOrPostValue

class ScrollbarPresenter(
        private val core: AppCore,
        private val scrollController: ScrollbarController,
        private val scrollbarView: ScrollbarView
) : ScrollCallback {
    private var adapter = scrollController.itemModels

    /**
     * True once the stored items were published for a list whose handleOffset() returned true;
     * setItems and onSectionSelected check it.
     */
    private var loaded = false

    private var pendingView: ShortcutInfo2? = null
    private var pendingScroll: ScreenContract? = null
    private var listState: ScreenContract? = null

    private var hideInHome = core.preferences.getBoolean("dralalio.launcher.key.HIDE_SCROLLBAR_IN_HOME", false)

    private var items: List<SectionedItemList.SectionEntry> = ScrollbarDefaults.emptySections()
    val itemsLiveData = MutableLiveData<List<SectionedItemList.SectionEntry>>()
    val visibleLiveData = MutableLiveData<Boolean>()

    var isScrolling = false
        private set

    init {
        core.settings.bus.addListener(this)
    }

    override fun onFrame(time: Long) {
    }

    override fun onCancel() {
        cancelScroll()
    }

    fun cancelRecyclerScroll() {
        core.settings.events.emit(ScrollEvent.SCROLL_RECYCLER_VIEW_CANCEL)
    }

    private fun cancelScroll() = core.settings.events.emit(ScrollEvent.SCROLL_CANCEL)

    /**
     * During a drag the event is held back; onScrollingChanged replays it through applyPending
     * when scrolling stops, and a newer call overwrites the older target.
     */
    fun bindPending(view: ShortcutInfo2, d: ScreenContract) {
        pendingView = view
        pendingScroll = d
        if (!isScrolling) {
            core.settings.events.emit(ScrollEvent.SCROLL_TO_ITEM_INFO)
        }
    }

    private fun applyPending() {
        pendingView?.let { view ->
            pendingScroll?.let { d ->
                bindPending(view, d)
            }
        }
    }

    /**
     * Binds the stored screen, scrolls only for a non-negative offset, then clears the pending
     * jump; if pendingScroll is null, only pendingView is dropped.
     */
    fun scrollToItem(target: FastScrollController) {
        pendingView?.let { view ->
            pendingScroll?.let { d ->
                scrollController.bindScreen(d, false)

                val offset = adapter.positionOf(view)
                if (offset >= 0) {
                    target.scrollToPosition(offset)
                }

                pendingScroll = null
            }
            pendingView = null
        }
    }

    private fun dispatchItemEvent(event: SectionKey) {
        listState?.items?.forEach { i ->
            i.updateForScroll(event)
        }
    }

    /**
     * shown is false only when hideInHome and visible are both true, e.g. hideInHome on the HOME
     * screen hides it; LiveData changes only on a new value.
     */
    fun updateVisibility(visible: Boolean = scrollController.screenType == ScreenType.HOME) {
        val shown = if (hideInHome && visible) false else true
        if (visibleLiveData.value != shown) {
            visibleLiveData.setOrPostValue(shown)
        }
    }

    fun setHideInHome(value: Boolean) {
        hideInHome = value
        updateVisibility()
    }

    fun setItems(list: List<SectionedItemList.SectionEntry>) {
        items = list
        if (loaded) {
            itemsLiveData.setOrPostValue(list)
        }
    }

    fun onScrollingChanged(controller: FastScrollController, scrolling: Boolean, scrollState: Int) {
        isScrolling = scrolling

        if (!scrolling) {
            // Taken before applyPending runs; range notifications go out only while the
            // controller's current contract is still the tracked list.
            val rangeChanged = scrollController.currentContract == listState
            applyPending()

            listState?.let { list ->
                list.items?.let { items ->
                    var start = 0
                    var i = 0

                    // Notify each run of consecutive items that pass tryShow()
                    while (true) {
                        // tryShow runs on every item even when rangeChanged is false. For results
                        // true, true, false, true, (0,2) is notified at i=2, then start=3 and
                        // (3,1) at i=4.
                        if (i >= items.size || !items[i].tryShow()) {
                            if (rangeChanged) {
                                val len = i - start
                                if (len > 0) {
                                    scrollController.notifyRangeChanged(start, len)
                                }
                            }

                            start = i + 1
                            if (i >= items.size) {
                                scrollbarView.setScrolling(scrolling)
                                return
                            }
                        }
                        i++
                    }
                }
            }
            scrollbarView.setScrolling(scrolling)
            return
        }
        // Starting a drag first stops any running fast-scroll animation.
        controller.stopAnimation()
        scrollbarView.setScrolling(scrolling)
    }

    /**
     * True: publish the stored items once and mark loaded. False: track this list, clear loaded
     * and show its own section entries.
     */
    fun onListStateChanged(list: ScreenContract) {
        if (list.handleOffset()) {
            if (!loaded) {
                itemsLiveData.setOrPostValue(items)
                loaded = true
            }
        } else {
            listState = list
            loaded = false
            itemsLiveData.setOrPostValue(list.sectionEntries)
        }
    }

    fun onSectionSelected(controller: FastScrollController, section: SectionedItemList.SectionEntry) {
        // A sentinel means jump to the top, which is skipped when already there.
        if (section.isSentinel()) {
            if (!scrollController.isAtTop) {
                scrollToTop()
            }
            return
        }

        if (loaded) {
            scrollController.prepareRemoval()
        }

        controller.scrollToSection(section)

        // The tracked list's items learn the chosen key only after the controller has scrolled to
        // the section.
        dispatchItemEvent(section.key)

        scrollController.finishRemoval()
    }

    fun scrollToTop() = core.settings.events.emit(ScrollEvent.SCROLL_TO_TOP)
}
