package dralalio.launcher.widget

import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProviderInfo
import android.content.ComponentName
import android.content.pm.ActivityInfo
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.os.Looper
import android.os.Process
import dralalio.launcher.core.LauncherContext
import dralalio.launcher.purchase.TestHub
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The hub singleton outlives Robolectric's per-test Application: build a fresh one on the test's app. */
fun freshHub(): LauncherContext = TestHub.create()

/** Runs the main looper until [done] holds (work on IO/Default finishes on its own threads), max ~5 s. */
fun idleUntil(done: () -> Boolean) {
    if (!TestHub.idleUntil(done)) throw AssertionError("condition not met in time")
}

fun provider(pkg: String, cls: String, minWidth: Int = 200, minHeight: Int = 100) = AppWidgetProviderInfo().apply {
    provider = ComponentName(pkg, cls)
    this.minWidth = minWidth
    this.minHeight = minHeight
    providerInfo = ActivityInfo().apply {
        packageName = pkg; name = cls; nonLocalizedLabel = cls
        applicationInfo = ApplicationInfo().apply { packageName = pkg; uid = Process.myUid() }
    }
}

/** Installs an app with a label and offers its widget providers to this user. */
fun installWidgetApp(pkg: String, label: String, vararg providers: AppWidgetProviderInfo) {
    val app = RuntimeEnvironment.getApplication()
    shadowOf(app.packageManager).installPackage(PackageInfo().apply {
        packageName = pkg
        applicationInfo = ApplicationInfo().apply { packageName = pkg; nonLocalizedLabel = label }
    })
    val manager = shadowOf(AppWidgetManager.getInstance(app))
    providers.forEach { manager.addInstalledProvidersForProfile(Process.myUserHandle(), it) }
}

/** The home activity, which shows the hub's dialogs. */
fun startHome(): android.app.Activity =
        org.robolectric.Robolectric.buildActivity(dralalio.launcher.ui.HomeActivity::class.java).setup().get()

/** Taps a button of the dialog the activity shows and returns its text. */
fun tapDialogButton(activity: android.app.Activity, id: Int): String {
    shadowOf(Looper.getMainLooper()).idle()
    val button = activity.window.decorView.findViewById<android.widget.TextView>(id)
    val text = button.text.toString()
    button.performClick()
    shadowOf(Looper.getMainLooper()).idle()
    return text
}

/** The holders of the rows the home list shows, laid out on a 1080x1920 screen. */
fun shownHolders(list: androidx.recyclerview.widget.RecyclerView): List<androidx.recyclerview.widget.RecyclerView.ViewHolder> {
    list.measure(android.view.View.MeasureSpec.makeMeasureSpec(1080, android.view.View.MeasureSpec.EXACTLY),
            android.view.View.MeasureSpec.makeMeasureSpec(1920, android.view.View.MeasureSpec.EXACTLY))
    list.layout(0, 0, 1080, 1920)
    return (0 until list.childCount).map { list.getChildViewHolder(list.getChildAt(it)) }
}

/** A widget of [info] bound to [appWidgetId] and stored, as a finished pick leaves it. */
fun storeWidget(hub: LauncherContext, info: AppWidgetProviderInfo, appWidgetId: Int): Widget {
    shadowOf(AppWidgetManager.getInstance(RuntimeEnvironment.getApplication())).putWidgetInfo(appWidgetId, info)
    return WidgetEntityCreator(hub).createWidget(info, appWidgetId, 0, 0)
}
