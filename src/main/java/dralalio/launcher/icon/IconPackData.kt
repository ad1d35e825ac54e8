/*
 * Loads drawables and strings from another package's Resources, and streams that icon pack's icon
 * catalog. loadIconList gets the pack's "drawable" XML from IconPackManager and walks its tags.
 * Each item's drawable attribute becomes a resource id through getDrawableId, and each category
 * title becomes text through getStringValue. Items are emitted in batches, followed by the
 * category list. Lookups give null, 0 or the raw input instead of throwing.
 */
package dralalio.launcher.icon

import android.content.Context
import android.content.res.Resources
import android.graphics.drawable.Drawable
import app.widget.ErrorLog
import common.ErrorReporter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import org.xmlpull.v1.XmlPullParser

open class IconPackData(protected val context: Context, val resources: Resources, val packageName: String) {

    /**
     * A missing id gives null without a report; any other failure is passed to ErrorReporter and
     * also gives null.
     */
    fun loadDrawable(drawableId: Int): Drawable? {
        try {
            return resources.getDrawable(drawableId, null)
        } catch (ignored: Resources.NotFoundException) {
        } catch (e: Exception) {
            ErrorReporter.report(e)
        }

        return null
    }

    fun loadDrawableByName(drawable: String?): Drawable? {
        var drawableId = 0
        try {
            drawableId = resources.getIdentifier(drawable, "drawable", packageName)
        } catch (e: Exception) {
            ErrorReporter.report(e)
        }
        // getIdentifier returns 0 when packageName has no drawable of that name, so 0 means no
        // icon.
        return if (drawableId != 0) {
            loadDrawable(drawableId)
        } else null
    }

    // Accepts "@<id>" or "@<type>/<name>"; anything else is looked up as a drawable name.
    private fun getDrawableId(resources: Resources, drawable: String?): Int {
        var id = 0
        if (drawable != null) {
            try {
                // A bare name fails this check, and the outer catch looks the whole string up as a
                // drawable name. For example, "@drawable/foo" splits into ["drawable", "foo"] and
                // resolves as getIdentifier("foo", "drawable", packageName).
                check(drawable.startsWith("@"))
                val name = drawable.substring(1)
                try {
                    id = name.toInt()
                } catch (e: NumberFormatException) {
                    val string = name.split('/').dropLastWhile { it.isEmpty() }.toTypedArray()
                    // A value such as "@x", with no slash, also fails here, so the outer catch
                    // looks up "@x" as a drawable name.
                    check(string.size >= 2)
                    id = resources.getIdentifier(string[1], string[0], packageName)
                }
            } catch (e: IllegalStateException) {
                id = resources.getIdentifier(drawable, "drawable", packageName)
            }
        }
        return id
    }

    private fun getStringValue(resources: Resources, s: String?): String? {
        try {
            return if (s == null || !s.startsWith("@")) {
                s
            } else {
                val id = s.substring(1)
                var string: String
                try {
                    string = resources.getString(id.toInt())
                } catch (e: NumberFormatException) {
                    id.split('/').dropLastWhile { it.isEmpty() }.toTypedArray().let {
                        check(it.size >= 2)
                        string = resources.getString(resources.getIdentifier(it[1], it[0], packageName))
                    }
                } catch (e: Resources.NotFoundException) {
                    id.split('/').dropLastWhile { it.isEmpty() }.toTypedArray().let {
                        check(it.size >= 2)
                        string = resources.getString(resources.getIdentifier(it[1], it[0], packageName))
                    }
                }
                return string
            }
        } catch (e: Exception) {
            return s
        }
    }

    /**
     * Icons carries one batch of items; Categories carries every category and comes after the last
     * batch.
     */
    sealed class IconListState {
        class Icons(val icons: List<IconItem>) : IconListState()
        class Categories(val categories: List<IconCategory>) : IconListState()
    }

    fun loadIconList(): Flow<IconListState> = flow {
        try {
            val groupedIcons = ArrayList<IconItem>()
            val iconCategories = ArrayList<IconCategory>()
            var iconCategory: IconCategory? = null
            // A null parser ends the flow before anything is emitted.
            val xmlParser = IconPackManager.openXml(context, resources, packageName, "drawable")
                    ?: return@flow
            while (xmlParser.next() != XmlPullParser.END_DOCUMENT) {
                if (xmlParser.eventType != XmlPullParser.START_TAG)
                    continue
                when (xmlParser.name) {
                    "category" -> {
                        iconCategory = IconCategory(getStringValue(resources, xmlParser.getAttributeValue(null, "title")))
                        iconCategories.add(iconCategory)
                    }

                    "item" -> {
                        val id = getDrawableId(resources, xmlParser.getAttributeValue(null, "drawable"))
                        if (id != 0) {
                            val item = IconItem(this@IconPackData, id)
                            // Items that appear before any category tag join no category but still
                            // go into the flat batches.
                            iconCategory?.add(item)
                            groupedIcons.add(item)
                            // Emit large icon lists in batches
                            if (groupedIcons.size > 1000) {
                                emit(IconListState.Icons(ArrayList(groupedIcons)))
                                groupedIcons.clear()
                            }
                        }
                    }
                    else -> {
                        continue
                    }
                }
            }
            (xmlParser as? AutoCloseable)?.close()
            // This last batch is emitted even when it is empty, and then the categories, which
            // hold items from all batches.
            emit(IconListState.Icons(ArrayList(groupedIcons)))
            emit(IconListState.Categories(iconCategories))
        } catch (e: Exception) {
            // An exception is logged and the flow completes normally. Collectors may already have
            // batches and then never receive Categories.
            ErrorLog.logError(e)
        }
    }.flowOn(Dispatchers.IO)
}
