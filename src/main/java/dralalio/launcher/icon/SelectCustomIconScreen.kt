package dralalio.launcher.icon

import androidx.lifecycle.Observer
import app.widget.ScreenType
import common.ListScreen
import common.ScreenHeader
import common.ShortcutInfo
import common.TaskRunner
import dralalio.launcher.core.LauncherContext
import kotlinx.coroutines.launch

/**
 * The pack's catalogue in the home list, a grid of [CustomIconHolder] rows (the icons of the
 * pack's categories first, in their order), with the search bar open on a
 * [SearchCustomIconsScreen] that narrows it. A tapped icon becomes the icon of [icon]. Categories,
 * when the pack has them, are cached by the icon manager for the selected pack.
 */
class SelectCustomIconScreen(
    private val host: LauncherContext,
    private val pack: IconPackData,
    private val icon: ShortcutInfo
) : ListScreen(host, ScreenType.ICON_PACK_PREVIEW), TaskRunner.Task {
    override val previewState = ScreenHeader(pack.packageName)

    private val loader = CatalogIconLoader(pack) { item -> pick(item) }
    private var search: SearchCustomIconsScreen? = null
    private val matches = Observer<List<IconItem>> { shown ->
        updateHsiList(shown.map { CustomIconHolder(host, loader, it) })
        notifyContentChanged()
    }

    /** Opens the catalogue over the home list. */
    override suspend fun run() {
        host.screenStack.push(this)
    }

    override suspend fun updateHsiListAndScrollbarAsync() {
        if (search != null) return
        val icons = ArrayList<IconItem>()
        var categories: List<IconCategory> = emptyList()
        pack.loadIconList().collect { state ->
            when (state) {
                is IconPackData.IconListState.Icons -> icons += state.icons
                is IconPackData.IconListState.Categories -> {
                    categories = state.categories
                    host.iconManager.setCategories(pack, state.categories)
                }
            }
        }
        val grouped = categories.flatMap { it.items }
        val screen = SearchCustomIconsScreen(grouped + icons.filter { it !in grouped })
        search = screen
        screen.matches.observeForever(matches)
        host.navigator.openSearch(screen)
    }

    override fun attachListener() {
        super.attachListener()
        search?.matches?.removeObserver(matches)
        if (host.navigator.currentScreen() === search) host.navigator.closeSearch()
    }

    private fun pick(item: IconItem) {
        host.launch {
            val drawable = loader.loadDrawable(item.id) ?: return@launch
            host.iconPackManager().setCustomIcon(icon, AppCustomIcon(pack.packageName, AppCustomIcon.Source(item.label), drawable))
            if (host.screenStack.top === this@SelectCustomIconScreen) host.screenStack.pop()
        }
    }
}
