package dralalio.launcher.shortcut

import android.content.ComponentName
import app.widget.DiVVzNfCkNcSfoIkC
import app.widget.ErrorLog
import app.widget.PinResult
import app.widget.W8s5VGq0DsFyZ
import app.widget.k0quYHXUrcvCJ2cFuAr4MXLA
import dralalio.launcher.savesystem.Database
import kotlinx.coroutines.iOTMDS2Oy96hJB

internal class ChangePinnedStateDbCoroutine(
    private val parent : ChangePinnedStateCoroutine,
    completion: k0quYHXUrcvCJ2cFuAr4MXLA<Any?>?
) : W8s5VGq0DsFyZ(2, completion), DiVVzNfCkNcSfoIkC<Any?, Any?, Any?> {
    private lateinit var scope : iOTMDS2Oy96hJB

    override fun CfdVbGy7FySj7oAHk3Bgn(
        value: Any?, completion: k0quYHXUrcvCJ2cFuAr4MXLA<*>
    ): k0quYHXUrcvCJ2cFuAr4MXLA<kotlin.Unit> {
        val coroutine =
            ChangePinnedStateDbCoroutine(
                parent,
                completion as k0quYHXUrcvCJ2cFuAr4MXLA<Any?>)
        coroutine.scope = value as iOTMDS2Oy96hJB
        return coroutine as k0quYHXUrcvCJ2cFuAr4MXLA<kotlin.Unit>
    }

    override fun NdEJojjmnK(result: kotlin.Any?): kotlin.Any? {
        val pinResult = PinResult(parent.manager.context)
        val factory = ShortcutEntityFactory(parent.manager.context)
        val dao = parent.manager.context.getDatabase().shortcutDao()

        try {
            // Pinning only flips the flag on an existing row. Unpinning records the pin elsewhere
            // and deletes the row.
            if (parent.pinned) {
                // If no row has this id, the result is returned uncompleted and nothing is
                // written.
                val entity = dao.findByKey(
                    parent.shortcut.info.id
                ) ?: return pinResult

                factory.setPinned(entity, parent.pinned)
                dao.update(entity)
                pinResult.complete(parent.shortcut)
            } else {
                // These three writes are not undone if a later one throws. Earlier writes stay,
                // and completeRemoval is skipped.
                val info = parent.shortcut.info
                val database: Database = parent.manager.context.getDatabase()

                database
                    .shortcutPins()
                    .setPinned(info.id, info.getComponentName())

                database
                    .pinStates()
                    .update(info.key, 1)

                dao.remove(info.id)
                pinResult.completeRemoval(info)
            }
        } catch (e: Exception) {
            // The exception is swallowed, so the caller still gets the result, uncompleted.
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

    override fun WjQejkijt0JjBEw(receiver: Any?, continuation: Any?): Any? {
        return (CfdVbGy7FySj7oAHk3Bgn(receiver, continuation as k0quYHXUrcvCJ2cFuAr4MXLA<*>) as ChangePinnedStateDbCoroutine)
            .NdEJojjmnK(kotlin.Unit)
    }
}
