/*
 * Turns the app shortcuts declared in manifest XML into ShortcutSnapshot objects, for the current
 * user's profile only. load goes through every launcher activity of that user, opens the XML named
 * by the activity's meta-data and passes it, with the app's resources, to parse. parse streams the
 * tags and builds one Declared for each accepted shortcut element, resolving labels through text.
 * A Declared is filled tag by tag while its element is open, so its intents and categories stay
 * mutable until the closing tag decides whether it is kept.
 */
package dralalio.launcher.shortcut

import android.content.ComponentName
import android.content.Intent
import android.content.pm.LauncherApps
import android.content.pm.PackageManager
import android.content.res.Resources
import android.graphics.drawable.Drawable
import android.os.Process
import android.util.Log
import dralalio.launcher.core.LauncherApp
import org.xmlpull.v1.XmlPullParser

/**
 * Reads the shortcuts apps declare in their manifests (meta-data "android.app.shortcuts" of their
 * launcher activities), for systems whose LauncherApps offers no shortcuts.
 */
object ManifestShortcutLoader {
    private const val META_DATA = "android.app.shortcuts"
    private const val ANDROID_NS = "http://schemas.android.com/apk/res/android"

    fun load(launcher: LauncherApp): List<ShortcutSnapshot> {
        val context = launcher.context
        val packageManager = context.packageManager
        val user = Process.myUserHandle()
        val serial = launcher.userStore.getUserSerial(user)
        // A null package asks for the launcher activities of every package of this user, and the
        // results of all activities are flattened into one list.
        return context.getSystemService(LauncherApps::class.java).getActivityList(null, user).flatMap { activity ->
            try {
                val info = packageManager.getActivityInfo(activity.componentName, PackageManager.GET_META_DATA)
                // Null means the activity declares no shortcut XML, so it contributes an empty
                // list.
                val parser = info.loadXmlMetaData(packageManager, META_DATA) ?: return@flatMap emptyList()
                val resources = packageManager.getResourcesForApplication(info.applicationInfo)
                parse(parser, resources, activity.componentName, serial)
            } catch (e: Exception) {
                // A failure is logged and confined to this activity, so one unreadable app does
                // not stop the others from loading.
                Log.w("ManifestShortcutLoader", "shortcuts of ${activity.componentName} not readable", e)
                emptyList()
            }
        }
    }

    private fun parse(parser: XmlPullParser, resources: Resources, activity: ComponentName, serial: Long): List<ShortcutSnapshot> {
        val result = ArrayList<ShortcutSnapshot>()
        var current: Declared? = null
        // Only accepted shortcuts count, so ranks stay contiguous: with shortcuts A, a disabled B
        // and C, A gets rank 0 and C gets rank 1.
        var rank = 0
        while (true) {
            when (parser.next()) {
                XmlPullParser.END_DOCUMENT -> return result
                XmlPullParser.START_TAG -> when (parser.name) {
                    "shortcut" -> {
                        val id = parser.getAttributeValue(ANDROID_NS, "shortcutId")
                        // A missing enabled attribute counts as enabled; only the literal "false"
                        // rejects the shortcut.
                        val enabled = parser.getAttributeValue(ANDROID_NS, "enabled") != "false"
                        // A rejected shortcut leaves current null, so the intent and categories
                        // tags inside it are ignored. An icon written as "@123" becomes id 123,
                        // and any other form gives 0, meaning no icon.
                        current = if (id != null && enabled) Declared(
                            id, activity, serial, rank++,
                            text(resources, parser.getAttributeValue(ANDROID_NS, "shortcutShortLabel")),
                            text(resources, parser.getAttributeValue(ANDROID_NS, "shortcutLongLabel")),
                            resources,
                            parser.getAttributeValue(ANDROID_NS, "icon")?.removePrefix("@")?.toIntOrNull() ?: 0
                        ) else null
                    }
                    "intent" -> current?.let { shortcut ->
                        val intent = Intent(parser.getAttributeValue(ANDROID_NS, "action") ?: Intent.ACTION_VIEW)
                        val target = parser.getAttributeValue(ANDROID_NS, "targetPackage")
                        val targetClass = parser.getAttributeValue(ANDROID_NS, "targetClass")
                        // The explicit component is set only when both target attributes are
                        // present; otherwise the intent stays implicit, with its action defaulting
                        // to ACTION_VIEW.
                        if (target != null && targetClass != null) intent.component = ComponentName(target, targetClass)
                        parser.getAttributeValue(ANDROID_NS, "data")?.let { intent.data = android.net.Uri.parse(it) }
                        shortcut.intents += intent
                    }
                    "categories" -> current?.let { shortcut ->
                        parser.getAttributeValue(ANDROID_NS, "name")?.let { shortcut.categories += it }
                    }
                }
                XmlPullParser.END_TAG -> if (parser.name == "shortcut") {
                    // A shortcut is kept only if it had at least one intent tag; resetting current
                    // stops later tags from attaching to it.
                    current?.takeIf { it.intents.isNotEmpty() }?.let { result += it }
                    current = null
                }
            }
        }
    }

    /** A string attribute: "@123" is a resource of the app, anything else the text itself. */
    private fun text(resources: Resources, value: String?): String = when {
        value == null -> ""
        // A numeric "@id" is looked up in the app's resources; a non-numeric reference or a
        // missing resource yields "", as a null value does.
        value.startsWith("@") -> value.substring(1).toIntOrNull()?.let {
            try { resources.getString(it) } catch (e: Resources.NotFoundException) { null }
        } ?: ""
        else -> value
    }

    /** A declared shortcut: a manifest shortcut is not pinned, so its row flags are 8 (not removable). */
    private class Declared(
        override val shortcutId: String,
        private val activity: ComponentName,
        private val serial: Long,
        private val rank: Int,
        private val shortLabel: String,
        private val longLabel: String,
        private val resources: Resources,
        private val iconId: Int
    ) : ShortcutSnapshot {
        /**
         * Filled by parse while the shortcut element is open; intents() hands out a new array each
         * time.
         */
        val intents = ArrayList<Intent>()
        /**
         * A set, so repeated category tags collapse into one and their order is not kept.
         */
        val categories = HashSet<String>()

        override val packageName: String get() = activity.packageName
        override val flags: Int get() = 8

        override fun title(): CharSequence = shortLabel
        /**
         * Manifest shortcuts carry no time stamp, so each of them reports 0.
         */
        override fun timeStamp(): Long = 0
        override fun intents(): Array<Intent> = intents.toTypedArray()
        override fun getId(): String = shortcutId
        /**
         * An id of 0 means no icon was declared or the reference was not numeric; a resource that
         * cannot be found also gives null.
         */
        override fun getIcon(density: Int): Drawable? = if (iconId == 0) null else try {
            resources.getDrawableForDensity(iconId, density, null)
        } catch (e: Resources.NotFoundException) {
            null
        }
        override fun isPinned(): Boolean = false
        override fun isSuspended(): Boolean = false
        override fun getShortLabel(): String = shortLabel
        override fun isDeleted(): Boolean = false
        override fun getSummary(): CharSequence = longLabel
        override fun isArchived(): Boolean = false
        override fun isEnabled(): Boolean = true
        override fun getRank(): Int = rank
        override fun getCategories(): Set<String> = categories
        override fun getComponent(): ComponentName = activity
        override fun getDescription(): CharSequence = longLabel
        override fun getSerialNumber(): Long = serial
    }
}
