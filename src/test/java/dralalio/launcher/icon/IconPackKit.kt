/*
 * Test helpers that fake an installed icon-pack app in Robolectric's package manager and build
 * launcher entries for activities. installPack registers the package and its main activity, and
 * makes the first pack action resolve to that activity. It then puts a Resources subclass for the
 * package into ShadowPackageManager.resources. That subclass answers name lookups with the
 * launcher's own drawables, or with ids 1 to n for the given XML texts, which getXml hands back
 * parsed by TextXml. launcherInfo builds a LauncherActivityInfo by reflection for this process's
 * user.
 */
package dralalio.launcher.icon

import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ApplicationInfo
import android.content.pm.LauncherActivityInfo
import android.content.pm.LauncherActivityInfoInternal
import android.content.pm.PackageInfo
import android.content.pm.ResolveInfo
import android.content.res.Resources
import android.content.res.XmlResourceParser
import android.graphics.drawable.Drawable
import android.os.Process
import android.util.AttributeSet
import android.util.Xml
import dralalio.launcher.R
import java.io.StringReader
import org.xmlpull.v1.XmlPullParser
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowPackageManager
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter

/**
 * Installs an icon-pack app: it answers the first pack action of R.array.icon_pack_launchers and
 * ships [xml] (res/xml name -> text) as compiled XML files; its drawables "clock" and "phone" are
 * the app's own black circle and phone.
 */
fun installPack(pkg: String, label: String, xml: Map<String, String> = emptyMap()) {
    val context = RuntimeEnvironment.getApplication()
    val app = ApplicationInfo().apply { packageName = pkg; nonLocalizedLabel = label; enabled = true }
    val main = ActivityInfo().apply { packageName = pkg; name = "$pkg.Main"; applicationInfo = app; exported = true; enabled = true }
    shadowOf(context.packageManager).installPackage(PackageInfo().apply { packageName = pkg; applicationInfo = app; activities = arrayOf(main) })
    // Only the first action in R.array.icon_pack_launchers resolves to the pack.
    val action = context.resources.getStringArray(R.array.icon_pack_launchers)[0]
    shadowOf(context.packageManager).addResolveInfoForIntent(Intent(action), ResolveInfo().apply { activityInfo = main })
    // The key order fixes each XML file's id as its index plus 1, so 0 keeps meaning "not found".
    val names = xml.keys.toList()
    val own = context.resources
    // Built on the launcher's own assets, display metrics and configuration, so drawable ids from
    // the launcher's R resolve.
    ShadowPackageManager.resources[pkg] = object : Resources(own.assets, own.displayMetrics, own.configuration) {
        override fun getIdentifier(name: String?, defType: String?, defPackage: String?) = when {
            // Lookups that name another package, or any name the map does not know, get 0.
            defPackage != pkg -> 0
            defType == "drawable" && name == "clock" -> R.drawable.ic_circle_24dp
            defType == "drawable" && name == "phone" -> R.drawable.ic_phone_24dp
            // For example, with only mapOf("appfilter" to …) the name "appfilter" gets id 1 and
            // getXml(1) reads that text.
            defType == "xml" && name in names -> names.indexOf(name) + 1
            else -> 0
        }
        // Each call parses the text afresh, so a file can be read more than once.
        override fun getXml(id: Int): XmlResourceParser = TextXml(xml.getValue(names[id - 1]))
        override fun getDrawable(id: Int, theme: Theme?): Drawable = own.getDrawable(id, theme)
    }
}

/** XML text read as a compiled XML resource. */
private class TextXml(text: String, private val p: XmlPullParser = Xml.newPullParser().apply { setInput(StringReader(text)) }) :
    XmlResourceParser, XmlPullParser by p, AttributeSet by Xml.asAttributeSet(p) {
    override fun getAttributeCount() = p.attributeCount
    override fun getAttributeName(index: Int): String? = p.getAttributeName(index)
    override fun getAttributeValue(index: Int): String? = p.getAttributeValue(index)
    override fun getAttributeValue(namespace: String?, name: String?): String? = p.getAttributeValue(namespace, name)
    override fun getAttributeNamespace(index: Int): String? = p.getAttributeNamespace(index)
    override fun getPositionDescription(): String? = p.positionDescription
    override fun close() = Unit
}

/** The launcher's view of the launchable activity [pkg]/[cls] of this user. */
fun launcherInfo(pkg: String, cls: String): LauncherActivityInfo {
    val context = RuntimeEnvironment.getApplication()
    val info = ActivityInfo().apply {
        packageName = pkg; name = cls; exported = true; enabled = true
        applicationInfo = ApplicationInfo().apply { packageName = pkg; enabled = true }
    }
    // The constructor is reached by reflection with a context and an internal info that wraps the
    // activity and this process's user handle.
    return ReflectionHelpers.callConstructor(LauncherActivityInfo::class.java,
        ClassParameter.from(Context::class.java, context),
        ClassParameter.from(LauncherActivityInfoInternal::class.java, LauncherActivityInfoInternal(info, null, Process.myUserHandle())))
}
