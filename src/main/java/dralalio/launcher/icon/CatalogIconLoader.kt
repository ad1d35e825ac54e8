package dralalio.launcher.icon

import android.graphics.drawable.Drawable
import android.util.LruCache
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Loads the drawables of one pack's catalogue for its rows and keeps the recent ones; [item] is
 * the row last tapped, handed to [onPick].
 */
class CatalogIconLoader(private val pack: IconPackData, private val onPick: (IconItem) -> Unit = {}) {
    private val cache = LruCache<Int, Drawable>(200)

    /** Setting it (a tap on the row) picks the row's icon. */
    var item: IconItem? = null
        set(value) {
            field = value
            value?.let(onPick)
        }

    /** The drawable of [item] if it was loaded already, else null. */
    fun getDrawable(item: IconItem): Drawable? = cache.get(item.id)

    suspend fun loadDrawable(id: Int): Drawable? = cache.get(id) ?: withContext(Dispatchers.IO) {
        pack.loadDrawable(id)?.also { cache.put(id, it) }
    }
}
