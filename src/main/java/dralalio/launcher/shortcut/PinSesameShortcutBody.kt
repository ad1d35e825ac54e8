package dralalio.launcher.shortcut

import app.widget.DiVVzNfCkNcSfoIkC
import app.widget.ErrorLog
import app.widget.PinResult
import app.widget.W8s5VGq0DsFyZ
import app.widget.k0quYHXUrcvCJ2cFuAr4MXLA
import kotlinx.coroutines.iOTMDS2Oy96hJB

internal class PinSesameShortcutBody(
    private val parent: PinSesameShortcutCoroutine,
    completion: k0quYHXUrcvCJ2cFuAr4MXLA<Any?>?
) : W8s5VGq0DsFyZ(2, completion), DiVVzNfCkNcSfoIkC<Any?, Any?, Any?> {
    private lateinit var scope : iOTMDS2Oy96hJB

    override fun CfdVbGy7FySj7oAHk3Bgn(
        value: Any?, completion: k0quYHXUrcvCJ2cFuAr4MXLA<*>
    ): k0quYHXUrcvCJ2cFuAr4MXLA<Unit> {
        // Each call builds a fresh instance that shares the parent and takes its scope from value.
        val body = PinSesameShortcutBody(parent, completion as k0quYHXUrcvCJ2cFuAr4MXLA<Any?>)
        body.scope = value as iOTMDS2Oy96hJB
        return body as k0quYHXUrcvCJ2cFuAr4MXLA<Unit>
    }

    override fun NdEJojjmnK(result: Any?): Any? {
        val context = parent.manager.context
        val db = context.getDatabase()

        val dao = db.shortcutDao()
        val pinResult = PinResult(context)
        val factory = ShortcutEntityFactory(context)

        try {
            val t = factory.create(
                parent.shortcut, parent.pinned, parent.action
            )

            factory.setPinned(t, true)
            dao.insert(t)

            // The row is looked up again by package name and time stamp after the insert. If none
            // is found, the throw is caught below and the result stays incomplete.
            val id = dao.getIdByPackageAndTimeStamp(t.getPackageName(), t.timeStamp) ?:
                error("id is null")

            t.setId(id)

            pinResult.complete(
                ShortcutInfo2(context, t)
            )
        } catch (e: Exception) {
            // Errors are logged, not rethrown, so the caller always gets a PinResult back, left
            // uncompleted on failure.
            ErrorLog.log(e)
        }

        return pinResult
    }

    override fun WjQejkijt0JjBEw(receiver: Any?, continuation: Any?): Any? {
        return (CfdVbGy7FySj7oAHk3Bgn(receiver, continuation as k0quYHXUrcvCJ2cFuAr4MXLA<*>) as PinSesameShortcutBody)
            .NdEJojjmnK(Unit)
    }
}
