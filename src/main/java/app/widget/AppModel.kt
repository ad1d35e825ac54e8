package app.widget

import android.content.Intent
import android.content.pm.ResolveInfo
import android.graphics.drawable.Drawable
import android.os.Process
import dralalio.launcher.core.AppCore
import dralalio.launcher.scrollbar.SectionKey

/**
 * The apps installed for the current user that have a launcher entry.
 */
class AppModel(private val appCore: AppCore) : InstalledAppsSource {

    /** One launchable app as a list item; its label is the activity label. */
    class InstalledApp(appCore: AppCore, id: Int, private val info: ResolveInfo) :
        ShortcutInfo2(appCore, UserHandle2(info.activityInfo.packageName, Process.myUserHandle()), IconInfo(id, 0)) {

        init {
            setExpandedAt(id, info.loadLabel(appCore.appContext.packageManager), null, null, 0,
                SectionKey.empty(), 0, 0)
        }

        override fun getIcon(): Drawable? = info.loadIcon(appCore.appContext.packageManager)
    }

    /** Loads the list from the package manager; call it off the main thread. */
    fun installedApps(): List<ShortcutInfo2> {
        val intent = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
        val activities = appCore.appContext.packageManager.queryIntentActivities(intent, 0)
        return activities.mapIndexed { index, info -> InstalledApp(appCore, index, info) }
    }

    override fun loadInstalledApps(): List<ShortcutInfo2> = installedApps()
}
