package dralalio.launcher.shortcut

import android.content.SharedPreferences
import app.widget.ShortcutInfo2
import app.widget.ShortcutManagerBase
import dralalio.launcher.core.LauncherContext
import dralalio.launcher.savesystem.SaveSystem
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The item lists ("cohorts") shortcut code follows: when a cohort's list is set, registered
 * managers that follow it hear what was added and removed. Pinned shortcuts of cohort 4 are kept
 * in [repository], those of cohort 9 in [flagsStore].
 */
class ShortcutStore(private val core: LauncherContext) {

    /** Item keys kept in the preferences under [name]. */
    class PinnedItems(private val preferences: SharedPreferences, private val name: String) {
        private fun keys(): Set<String> = preferences.getStringSet(name, emptySet()) ?: emptySet()

        /** True when the item is kept here, so it can be taken out. */
        fun isValidForRemoval(item: ShortcutInfo2): Boolean = item.key.toString() in keys()

        fun addShortcut(item: ShortcutInfo2) {
            preferences.edit().putStringSet(name, keys() + item.key.toString()).apply()
        }

        fun removeShortcut(item: ShortcutInfo2) {
            preferences.edit().putStringSet(name, keys() - item.key.toString()).apply()
        }
    }

    val repository = PinnedItems(core.preferences, "dralalio.launcher.key.PINNED_SHORTCUTS_4")
    val flagsStore = PinnedItems(core.preferences, "dralalio.launcher.key.PINNED_SHORTCUTS_9")

    private val managers = CopyOnWriteArrayList<ShortcutManagerBase>()
    private val cohorts = HashMap<Int, List<ShortcutInfo2>>()

    /** Every stored shortcut as an item (reads the database: call it off the main thread). */
    fun getShortcuts(@Suppress("UNUSED_PARAMETER") saveSystem: SaveSystem): List<dralalio.launcher.shortcut.ShortcutInfo2> =
        core.database.shortcutDao().getAll().map { dralalio.launcher.shortcut.ShortcutInfo2(core, it) }

    /** Items shown together under another item (e.g. a folder's entries). */
    class ItemGroup(val intents: List<ShortcutInfo2>)

    private val children = ConcurrentHashMap<Int, Pair<ShortcutInfo2, Int>>()
    private val parents = ConcurrentHashMap<Long, ItemGroup>()

    /** Records [child] (at [position]) as the item shown for item [id]; null forgets it. */
    fun setChild(id: Int, child: ShortcutInfo2?, position: Int = 0) {
        if (child == null) children.remove(id) else children[id] = child to position
    }

    /** The item recorded for item [id] and its position; with [visibleOnly], only while it is shown. */
    fun getChild(id: Int, visibleOnly: Boolean): Pair<ShortcutInfo2, Int>? =
        children[id]?.takeIf { !visibleOnly || it.first.isVisible() }

    /** Records the group shown under [item]; null forgets it. */
    fun setParent(item: ShortcutInfo2, group: ItemGroup?) {
        if (group == null) parents.remove(item.key) else parents[item.key] = group
    }

    /** The group recorded under [item]; with [visibleOnly], only its shown items. */
    fun getParent(item: ShortcutInfo2, visibleOnly: Boolean): ItemGroup? =
        parents[item.key]?.let { group -> if (visibleOnly) ItemGroup(group.intents.filter { it.isVisible() }) else group }

    fun register(manager: ShortcutManagerBase) {
        managers += manager
    }

    /** Sets the items of cohort [cohortId] and tells the managers that follow it what changed. */
    fun setCohort(cohortId: Int, items: List<ShortcutInfo2>) {
        val before = synchronized(cohorts) { cohorts.put(cohortId, items.toList()) } ?: emptyList()
        val added = items.filter { it !in before }
        val removed = before.filter { it !in items }
        managers.filter { it.follows(cohortId) }
            .forEach { it.reconcileShortcutsOf(cohortId, before, items, added, removed) }
    }
}
