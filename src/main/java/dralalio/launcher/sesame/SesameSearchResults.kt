package dralalio.launcher.sesame

import app.widget.BaseItem
import dralalio.launcher.core.LauncherContext
import dralalio.launcher.scrollbar.SectionKey
import dralalio.launcher.shortcut.ShortcutItem
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Sesame's rows for the search screen: each shortcut its search finds for the query, followed by
 * the shortcut's actions (its child items). They are built off the main thread, since a shortcut
 * item reads the package store; [onResults] runs on the main thread once the current query's rows
 * are in.
 */
class SesameSearchResults(private val ctx: LauncherContext, private val onResults: () -> Unit) {
    private var query = ""
    private var available = false
    private var rows: List<BaseItem> = emptyList()

    /** The rows found so far for [query]; a new query, or the integration switched, starts its search and has none yet. */
    fun rowsFor(query: String): List<BaseItem> {
        if (query == this.query && ctx.sesame.isAvailable == available) return rows
        this.query = query
        available = ctx.sesame.isAvailable
        rows = emptyList()
        ctx.launch {
            val found = withContext(Dispatchers.IO) {
                ctx.sesame.quickSearch(query)?.shortcuts.orEmpty().mapNotNull(ctx.sesame::toItem)
                    .flatMap { listOf(it) + ctx.shortcutManager.getChildItems(it) }
            }
            if (query == this@SesameSearchResults.query && found.isNotEmpty()) {
                rows = found.map { ShortcutItem(ctx, it, SectionKey.empty()) }
                onResults()
            }
        }
        return rows
    }
}
