package dralalio.launcher.ui

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ApplicationInfo
import android.content.pm.LauncherActivityInfo
import android.content.pm.LauncherActivityInfoInternal
import android.content.pm.LauncherApps
import android.content.pm.PackageInfo
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.os.Looper
import android.os.Process
import androidx.recyclerview.widget.RecyclerView
import org.robolectric.RuntimeEnvironment
import app.widget.BaseItem
import app.widget.SectionHeaderItem
import dralalio.launcher.R
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter
import java.io.File

/**
 * The program's start under Robolectric, which plays the Android system: `mvn -B test -Pstart`.
 * Robolectric's package manager gets a few launchable apps, a HOME intent starts HomeActivity
 * (the manifest's LauncherApplication builds the hub first), the rows of the home list are
 * printed and a picture of the window is saved as target/home-screen.png.
 */
@RunWith(RobolectricTestRunner::class)
class LauncherStart {

    @Test
    fun start() {
        val activity = startHome(listOf("Maps", "Calculator", "Camera", "Zebra Notes", "Browser", "Music"))
        homeRows(activity).forEach(::println)
        val root = activity.window.decorView
        val picture = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        // The home window is see-through over the wallpaper; a plain dark fill stands for it here.
        Canvas(picture).apply { drawColor(Color.rgb(40, 44, 52)); root.draw(this) }
        File("target/home-screen.png").outputStream().use { picture.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("window picture: target/home-screen.png (${root.width}x${root.height})")
    }

    companion object {
        /** Installs one launchable app per label, then opens the home screen as the HOME key does. */
        fun startHome(labels: List<String>, icon: Int = 0): HomeActivity {
            val context = RuntimeEnvironment.getApplication()
            val launcherApps = shadowOf(context.getSystemService(LauncherApps::class.java))
            for (label in labels) {
                val pkg = "org.example." + label.lowercase().replace(" ", "")
                val app = ApplicationInfo().apply { packageName = pkg; nonLocalizedLabel = label; enabled = true }
                val activityInfo = ActivityInfo().apply {
                    packageName = pkg; name = "$pkg.Main"; nonLocalizedLabel = label
                    applicationInfo = app; enabled = true; exported = true; this.icon = icon
                }
                shadowOf(context.packageManager).installPackage(PackageInfo().apply {
                    packageName = pkg; applicationInfo = app; activities = arrayOf(activityInfo)
                })
                val internal = LauncherActivityInfoInternal(activityInfo, null, Process.myUserHandle())
                launcherApps.addActivity(Process.myUserHandle(), ReflectionHelpers.callConstructor(
                    LauncherActivityInfo::class.java,
                    ClassParameter.from(Context::class.java, context),
                    ClassParameter.from(LauncherActivityInfoInternal::class.java, internal)))
            }
            val home = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME)
            val activity = Robolectric.buildActivity(HomeActivity::class.java, home).setup().get()
            val list = activity.findViewById<RecyclerView>(R.id.recycler_view)
            val deadline = System.currentTimeMillis() + 10_000
            while ((list.adapter?.itemCount ?: 0) < labels.size + 2 && System.currentTimeMillis() < deadline) {
                shadowOf(Looper.getMainLooper()).idle()
                Thread.sleep(20)
            }
            shadowOf(Looper.getMainLooper()).idle()
            return activity
        }

        /** The home list as text, one line a row: section headers as `# <label>`, apps indented. */
        fun homeRows(activity: HomeActivity): List<String> {
            val adapter = activity.findViewById<RecyclerView>(R.id.recycler_view).adapter as HomeListAdapter
            return adapter.items.map { item: BaseItem ->
                when (item) {
                    is FavoritesItem -> "[favourites]"
                    is SettingsItem -> "[settings]"
                    is NoticeItem -> "[notice] ${item.notification.text}"
                    is dralalio.launcher.widget.WidgetScrollbarHolder -> "[widgets]"
                    is SectionHeaderItem -> "# ${item.section.label()}"
                    is AppItem -> "  ${item.entry.label}"
                    else -> item.toString()
                }
            }
        }
    }
}
