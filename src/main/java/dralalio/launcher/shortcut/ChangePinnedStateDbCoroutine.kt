/*
 * Coroutine body that writes a shortcut's pinned state into the launcher database and returns a
 * PinResult. invoke calls create, which copies the block for the given completion and keeps the
 * scope, then runs invokeSuspend at once. With parent.pinned true, the stored row found by the
 * shortcut's id is marked pinned and updated. Otherwise the saved item gets flag 2, observers are
 * told of its key, and the row is deleted. Exceptions are logged, never rethrown.
 */
package dralalio.launcher.shortcut

import android.content.ComponentName
import app.widget.ErrorLog
import app.widget.PinResult
import app.widget.SuspendLambda
import dralalio.launcher.savesystem.Database
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope

internal class ChangePinnedStateDbCoroutine(
    private val parent : ChangePinnedStateCoroutine,
    completion: Continuation<Any?>?
) : SuspendLambda(2, completion), (Any?, Any?) -> Any? {
    private lateinit var scope : CoroutineScope

    override fun create(
        value: Any?, completion: Continuation<*>
    ): Continuation<Unit> {
        val coroutine =
            ChangePinnedStateDbCoroutine(
                parent,
                completion as Continuation<Any?>)
        coroutine.scope = value as CoroutineScope
        return coroutine
    }

    override fun invokeSuspend(result: Any?): Any? {
        // Made before the try so that every exit, failures included, can return it.
        val pinResult = PinResult(parent.manager.context)
        val factory = ShortcutEntityFactory(parent.manager.context)
        val dao = parent.manager.context.getDatabase().shortcutDao()

        try {
            if (parent.pinned) {
                // If no row exists for this id, the result goes back uncompleted and nothing is
                // written.
                val entity = dao.findByKey(
                    parent.shortcut.info.id
                ) ?: return pinResult

                factory.setPinned(entity, parent.pinned)
                dao.update(entity)
                pinResult.complete(parent.shortcut)
            } else {
                val info = parent.shortcut.info
                val database: Database = parent.manager.context.getDatabase()

                database
                    .shortcutPins()
                    .setPinned(info.id, info.getComponentName())

                database
                    .pinStates()
                    .update(info.key, 1)

                // The flag and the notification come first, so if remove throws they stay in
                // effect while the result is left uncompleted.
                dao.remove(info.id)
                pinResult.completeRemoval(info)
            }
        } catch (e: Exception) {
            ErrorLog.log(e)
        }

        return pinResult
    }

    /** Pins as the hub's saved-item flags keep them: an unpinned shortcut gets flag 2, as removed items do. */
    private fun Database.shortcutPins() = object {
        fun setPinned(id: Int, component: ComponentName) = parent.manager.context.saveStore.setFlag(id, 2)
    }

    /** The hub's item observers: update tells them that the item with [key] changed. */
    private fun Database.pinStates() = object {
        fun update(key: Long, change: Int) = parent.manager.context.dbObserver.notifyChange(key, change)
    }

    /**
     * A continuation of any other type fails this cast with ClassCastException.
     */
    override fun invoke(receiver: Any?, continuation: Any?): Any? {
        return (create(receiver, continuation as Continuation<*>) as ChangePinnedStateDbCoroutine)
            .invokeSuspend(Unit)
    }
}
