/*
 * Builds a screen listing app shortcuts grouped per app; launch pushes it onto the launcher's
 * screen stack. On refresh, shortcuts from the shortcut store are grouped by their user handle off
 * the main thread, and groups are sorted by header title. Each group yields a header followed by
 * its shortcuts, which share the header's scrollbar. The resulting list's items and sections are
 * then handed to the base screen.
 */
package dralalio.launcher.shortcut

import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import app.widget.BaseItem
import app.widget.BaseScreen
import app.widget.GuiEvent
import app.widget.ScreenType
import app.widget.ScrollbarAdapter
import app.widget.ShortcutHelper
import app.widget.ShortcutHeaderItem
import app.widget.ShortcutInfo2
import app.widget.UserHandle2
import dralalio.launcher.R
import dralalio.launcher.core.LauncherContext
import dralalio.launcher.scrollbar.SectionedItemList
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Screen listing app shortcuts, grouped by app.
 */
class ShortcutPreviewScreen internal constructor(launcher: LauncherContext) : BaseScreen(launcher, ScreenType.SHORTCUT_PREVIEW) {
	override val addShortcutItem = ShortcutHeaderItem(hostContext.getText(R.string.pref_add_shortcut))

	override fun openSettings(): Boolean {
		launcherContext().events.guiEventSubject.navigate(GuiEvent.LAUNCH_SETTINGS)
		return true
	}

	val saveSystem = launcher.saveSystem
	
	val shortcutHelper = ShortcutHelper(launcher)
	
	val packageManager = launcher.context.packageManager

	/**
	 * Group of shortcuts of an app.
	 */
	inner class AppShortcutGroup(private val user: UserHandle2, private val applicationInfo: ApplicationInfo) {
		private val headerItem = AppHeaderItem(launcherContext(), packageManager, applicationInfo, user, shortcutHelper, saveSystem)
		val title = headerItem.title
		private val shortcuts = ArrayList<ShortcutInfo2>(8)
		// At most 8 shortcuts are kept per app
		fun addShortcut(shortcut: ShortcutInfo2) {
			if (shortcuts.size < 8) shortcuts.add(shortcut)
		}
		fun getItems(): List<BaseItem> {
			// Capacity is the header plus each kept shortcut, so at most 9 entries per group.
			val list = ArrayList<BaseItem>(shortcuts.size + 1)
			list.add(headerItem)
			for (shortcut in shortcuts) {
				list.add(ShortcutItem(launcherContext(), shortcut, headerItem.scrollbar))
			}
			return list
		}
	}
	
	/**
	 * The store read and package lookups run on Dispatchers.IO; updateItems and updateSections run
	 * only after that block returns, back in the caller's context.
	 */
	override suspend fun updateHsiListAndScrollbarAsync() {
		val sectionFactory = withContext(Dispatchers.IO) {
			val map = HashMap<UserHandle2, AppShortcutGroup>()
			for (shortcut in launcherContext().shortcutStore().getShortcuts(saveSystem)) {
				val user = shortcut.user
				var group = map[user]
				if (group == null) {
					// An unresolvable package yields null, so no group is stored and that user's
					// shortcuts are skipped; the lookup repeats for each of them because nothing
					// is cached.
					val applicationInfo = try { packageManager.getApplicationInfo(user.packageName, PackageManager.GET_META_DATA) } 
							catch (e: PackageManager.NameNotFoundException) { null }
					if (applicationInfo != null) {
						group = AppShortcutGroup(user, applicationInfo)
						map[user] = group
					}
				}
				group?.addShortcut(shortcut)
			}
			val list = SectionedItemList(launcherContext(), 30)

			// The ScrollbarAdapter is added before every app group.
			list.addItem(ScrollbarAdapter(launcherContext(), launcherContext().dbAccess))
			// Sorting by title puts, say, "Camera" before "Maps"; HashMap iteration order alone
			// carries no such ordering.
			for (group in map.values.sortedBy { it.title }) {
				for (next in group.getItems()) {
					list.addItem(next)
				}
			}
			list
        }
		updateItems(sectionFactory.sourceHsiList)
		updateSections(sectionFactory.sections)
    }

	companion object {
		/** Opens the shortcut list on the home screen. */
		fun launch(launcher: LauncherContext): Boolean {
			launcher.screenStack.push(ShortcutPreviewScreen(launcher))
			return true
		}
	}
}
