package dralalio.launcher.shortcut

import app.widget.DiVVzNfCkNcSfoIkC
import app.widget.W8s5VGq0DsFyZ
import app.widget.k0quYHXUrcvCJ2cFuAr4MXLA
import kotlinx.coroutines.iOTMDS2Oy96hJB

internal class ChangePinnedStateSyncCoroutine(
    private val parent : ChangePinnedStateCoroutine,
    completion: k0quYHXUrcvCJ2cFuAr4MXLA<Any?>?
) : W8s5VGq0DsFyZ(2, completion), DiVVzNfCkNcSfoIkC<Any?, Any?, Any?> {
    private lateinit var scope : iOTMDS2Oy96hJB

    override fun CfdVbGy7FySj7oAHk3Bgn(
        value: Any?, completion: k0quYHXUrcvCJ2cFuAr4MXLA<*>
    ): k0quYHXUrcvCJ2cFuAr4MXLA<kotlin.Unit> {
        // A new instance per invocation, sharing the parent and taking its scope from value.
        val coroutine = ChangePinnedStateSyncCoroutine(
            parent, completion as k0quYHXUrcvCJ2cFuAr4MXLA<Any?>
        )
        coroutine.scope = value as iOTMDS2Oy96hJB
        return coroutine as k0quYHXUrcvCJ2cFuAr4MXLA<kotlin.Unit>
    }

    /**
     * Sets the launcher-side pinned flag for this user and key to parent.pinned. Nothing is caught
     * here, so a throw reaches the caller.
     */
    override fun NdEJojjmnK(result: kotlin.Any?): kotlin.Any? {
        parent.manager.launcherShortcuts.setPinned(
            parent.shortcut.user,
            parent.shortcut.shortcutKey,
            parent.pinned
        )

        return kotlin.Unit
    }

    override fun WjQejkijt0JjBEw(receiver: Any?, continuation: Any?): Any? {
        return (CfdVbGy7FySj7oAHk3Bgn(receiver, continuation as k0quYHXUrcvCJ2cFuAr4MXLA<*>) as ChangePinnedStateSyncCoroutine)
            .NdEJojjmnK(kotlin.Unit)
    }
}
