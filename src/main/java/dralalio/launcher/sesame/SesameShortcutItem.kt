/*
 * Represents a whole Sesame shortcut as a launcher item. At construction it resolves an app label
 * from the package store, except for suggestion and appComponent shortcuts. The icon depends on
 * the shortcut type: suggestions get a text drawable, quickSearch shortcuts use stored icon bytes
 * when they exist, and everything else gets a factory icon passed through the current icon pack.
 * Clicks go to the navigator, and getActions exposes the contact-style actions.
 */
package dralalio.launcher.sesame

import android.content.ComponentName
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.View
import dralalio.launcher.core.AppCore
import dralalio.launcher.core.LauncherContext
import dralalio.launcher.icon.IconLoader
import dralalio.launcher.icon.IconManager
import dralalio.launcher.scrollbar.SectionKey
import dralalio.launcher.util.LauncherUtil
import app.widget.BaseItem
import app.widget.IconInfo
import app.widget.ShortcutInfo2
import common.SuggestionDrawable
import app.widget.UserHandle2
import common.resolveActivity
import ninja.sesame.lib.bridge.v1.SesameShortcut
import ninja.sesame.lib.bridge.v1.ShortcutAction

class SesameShortcutItem(
        core: AppCore,
        val shortcut: SesameShortcut,
        hashIndex: Int,
        private val iconLoader: IconLoader
) : ShortcutInfo2(
        core,
        UserHandle2(shortcut.packageName ?: "ninja.sesame.app.edge", core.dbAccess.getUserHandle()),
        IconInfo(hashIndex, 3)
) {
    /**
     * appLabel stays null when the activity cannot be resolved.
     */
    val appLabel: String? = if (shortcut.type == "suggestion" || shortcut.type == "appComponent") null else {
        resolveActivity(core.database.packageStore.getActivity(shortcut.packageName, core.dbAccess.getLocale()))?.label
    }

    init {
        // Construction reads the package store, so it must happen off the main thread.
        LauncherUtil.assertNotOnMainThread()
        bindLabel(hashIndex)
    }

    override fun getIcon(): Drawable {
        if (shortcut.type == "suggestion") {
            // Built from the bound label, with no icon lookup.
            return SuggestionDrawable(label)
        } else if (shortcut.type == "quickSearch" && shortcut.packageName != null) {
            // A malformed componentName gives null here, so the first lookup behaves like the
            // package-level fallback.
            val componentName: ComponentName? = shortcut.componentName?.let { ComponentName.unflattenFromString(it) }
            // Prefer the icon of the exact component, fall back to the package icon
            val iconBytes = appCore.database.packageStore.loadIcon(shortcut.packageName!!, componentName?.className, appCore.dbAccess.getLocale())
                    ?: appCore.database.packageStore.loadIcon(shortcut.packageName!!, null, appCore.dbAccess.getLocale())

            // If no bytes are stored or decoding returns null, it falls through to the generic
            // icon path below.
            if (iconBytes != null) {
                IconManager.fromBytes(iconBytes)?.let { return it }
            }
        }

        val drawable = ShortcutIconFactory.createShortcutIcon(
                appCore,
                shortcut.iconUri,
                shortcut.plainLabel,
                shortcut.packageName)
        // Uses the icon-pack version when one is returned, otherwise the plain drawable.
        return iconLoader.applyIconPack(drawable, user.handle, appCore.iconManager.getIconPack()) ?: drawable
    }

    fun bindLabel(hashIndex: Int) {
        setExpandedAt(hashIndex, shortcut.plainLabel, "#", null, 0, SectionKey.defaultSectionStyle(), 0, 0)
    }

    fun getActions(): List<ShortcutAction> {
        // Keeps the original order. For example, actions [open, call, web, sms] give [call, sms].
        return shortcut.actions.filter {
            it.category == "sms" || it.category == "email" || it.category == "call"
        }
    }

    override fun isPinSupported(): Boolean = true

    override fun onClick(launcherContext: LauncherContext, v: View, item: BaseItem, savedInstanceState: Bundle?) {
        // Passes the whole shortcut on and starts no intent itself.
        launcherContext.navigator.onShortcutClick(shortcut)
    }
}
