package dralalio.launcher.shortcut

import app.widget.BaseItem
import app.widget.IconInfo
import app.widget.UserHandle2
import app.widget.WidgetSpec
import common.DbObserver
import dralalio.launcher.core.LauncherContext
import dralalio.launcher.scrollbar.SectionKey
import dralalio.launcher.ui.AppEntry
import kotlinx.coroutines.launch

/**
 * The home list's shortcut rows: the pinned items (ShortcutManager.getPinnedShortcuts) after the favourites,
 * and each app's shortcuts (getChildItems) right under the app's row. The rows belong to no
 * section of their own, so they stay in the section of the row above them.
 */
object HomeShortcuts {

    /** Pinned shortcuts, Sesame pins and the shortcut creators. */
    fun pinned(ctx: LauncherContext): List<BaseItem> =
        ctx.shortcutManager.getPinnedShortcuts(ctx.iconLoader).map { ShortcutItem(ctx, it, SectionKey.empty()) }

    /** The shortcuts of the app [entry]. */
    fun under(ctx: LauncherContext, entry: AppEntry): List<BaseItem> {
        val user = UserHandle2(ctx, ctx.userStore.getUserSerial(entry.user), entry.component)
        val app = object : WidgetSpec(ctx, user, IconInfo(entry.component.hashCode(), 0)) {}
        return ctx.shortcutManager.getChildItems(app).map { ShortcutItem(ctx, it, SectionKey.empty()) }
    }

    /** The pinned rows and each app's rows, as [rows] builds them. */
    class Rows(val pinned: List<BaseItem> = emptyList(), val under: Map<AppEntry, List<BaseItem>> = emptyMap())

    /** The rows for [apps]; call it off the main thread, as a Sesame item refuses to be built on it. */
    fun rows(ctx: LauncherContext, apps: List<AppEntry>) = Rows(pinned(ctx), apps.associateWith { under(ctx, it) })

    /** Runs [reload] on the main thread when a shortcut item (type 2) was shown, changed or dropped. */
    fun observer(ctx: LauncherContext, reload: () -> Unit) = DbObserver.Observer { code, _ ->
        if (code ushr 32 == 2L) ctx.launch { reload() }
    }
}
