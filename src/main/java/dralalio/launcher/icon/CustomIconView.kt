package dralalio.launcher.icon

import android.graphics.drawable.Drawable
import android.util.LruCache
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Loads the drawables of one pack's catalogue for its rows and keeps the recent ones; [item] is
 * the row last attached.
 */
class CustomIconView(private val pack: IconPackData) {
    private val cache = LruCache<Int, Drawable>(200)

    var item: IconItem? = null

    /** The drawable of [item] if it was loaded already, else null. */
    fun getDrawable(item: IconItem): Drawable? = cache.get(item.id)

    suspend fun loadDrawable(id: Int): Drawable? = cache.get(id) ?: withContext(Dispatchers.IO) {
        pack.loadDrawable(id)?.also { cache.put(id, it) }
    }
}
