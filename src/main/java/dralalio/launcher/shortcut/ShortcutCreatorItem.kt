package dralalio.launcher.shortcut

import android.content.pm.LauncherActivityInfo
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.View
import app.widget.BaseItem
import app.widget.IconInfo
import app.widget.ShortcutInfo2
import app.widget.UserHandle2
import dralalio.launcher.core.LauncherContext
import dralalio.launcher.icon.IconLoader
import dralalio.launcher.scrollbar.SectionLabel

/**
 * An activity that creates a shortcut (ACTION_CREATE_SHORTCUT); pinning this item starts it
 * (ShortcutManager.startCreateShortcut).
 */
open class ShortcutCreatorItem(
    core: LauncherContext,
    val component: LauncherActivityInfo,
    private val loader: IconLoader
) : ShortcutInfo2(
    core,
    UserHandle2(core, core.userStore.getUserSerial(component.user), component.componentName),
    IconInfo(component.componentName.hashCode(), TYPE_CREATOR)
) {
    init {
        val label = component.label ?: component.componentName.className
        setExpandedAt(iconInfo.id, label, null, null, 0, SectionLabel(label), 0, 0)
    }

    override fun loadIcon(): Drawable? = loader.createBadgedDrawable(component.getIcon(0), component.user)

    override fun isPinnable(): Boolean = true

    /** A tap pins the creator: it starts the creator activity. */
    override fun onClick(launcherContext: LauncherContext, v: View, item: BaseItem, savedInstanceState: Bundle?) =
        launcherContext.shortcutManager.pinItem(this)

    /** A creator of API 26 or later: it is started through the system with a pin request. */
    class PinnedShortcutSource(core: LauncherContext, component: LauncherActivityInfo, loader: IconLoader) :
        ShortcutCreatorItem(core, component, loader) {
        val configActivity: LauncherActivityInfo get() = component
    }

    companion object {
        /** IconInfo type of creator items (1 widget, 2 shortcut, 3 Sesame shortcut, 4 Sesame action). */
        const val TYPE_CREATOR = 5
    }
}
