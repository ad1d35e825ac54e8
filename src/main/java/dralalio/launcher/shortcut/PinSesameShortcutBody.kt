/*
 * Coroutine body that turns a Sesame shortcut into a pinned database row and returns a PinResult.
 * The entity is built from the parent's shortcut, target and action, then marked pinned and
 * inserted. It is then given the id read back from the database and wrapped in ShortcutInfo2 to
 * complete the result. Failures are logged and the result is returned uncompleted.
 */
package dralalio.launcher.shortcut

import app.widget.ErrorLog
import app.widget.PinResult
import app.widget.SuspendLambda
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope

internal class PinSesameShortcutBody(
    private val parent: PinSesameShortcutCoroutine,
    completion: Continuation<Any?>?
) : SuspendLambda(2, completion), (Any?, Any?) -> Any? {
    private lateinit var scope : CoroutineScope

    override fun create(
        value: Any?, completion: Continuation<*>
    ): Continuation<Unit> {
        val body = PinSesameShortcutBody(parent, completion as Continuation<Any?>)
        body.scope = value as CoroutineScope
        return body
    }

    override fun invokeSuspend(result: Any?): Any? {
        val context = parent.manager.context
        val db = context.getDatabase()

        val dao = db.shortcutDao()
        val pinResult = PinResult(context)
        val factory = ShortcutEntityFactory(context)

        try {
            val t = factory.create(
                parent.shortcut, parent.pinned, parent.action
            )

            // The entity is marked pinned whatever PinTarget the parent holds.
            factory.setPinned(t, true)
            dao.insert(t)

            // The row is looked up again by package name and time stamp after the insert. If none
            // is found, the throw is caught below and the result stays incomplete.
            val id = dao.getIdByPackageAndTimeStamp(t.getPackageName(), t.timeStamp) ?:
                error("id is null")

            // The id is set before wrapping, so the ShortcutInfo2 is built from an entity that
            // carries its database id.
            t.setId(id)

            pinResult.complete(
                ShortcutInfo2(context, t)
            )
        } catch (e: Exception) {
            ErrorLog.log(e)
        }

        return pinResult
    }

    override fun invoke(receiver: Any?, continuation: Any?): Any? {
        return (create(receiver, continuation as Continuation<*>) as PinSesameShortcutBody)
            .invokeSuspend(Unit)
    }
}
