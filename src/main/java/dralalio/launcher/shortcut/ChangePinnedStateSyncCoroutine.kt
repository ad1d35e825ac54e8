/*
 * Coroutine body that passes the pinned state for a shortcut's user and key to
 * manager.launcherShortcuts. invoke builds a fresh copy through create, which keeps the scope,
 * then runs it straight away. It never suspends and returns Unit.
 */
package dralalio.launcher.shortcut

import app.widget.SuspendLambda
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope

internal class ChangePinnedStateSyncCoroutine(
    private val parent : ChangePinnedStateCoroutine,
    completion: Continuation<Any?>?
) : SuspendLambda(2, completion), (Any?, Any?) -> Any? {
    private lateinit var scope : CoroutineScope

    override fun create(
        value: Any?, completion: Continuation<*>
    ): Continuation<Unit> {
        val coroutine = ChangePinnedStateSyncCoroutine(
            parent, completion as Continuation<Any?>
        )
        coroutine.scope = value as CoroutineScope
        return coroutine
    }

    override fun invokeSuspend(result: Any?): Any? {
        // There is no try here, so an exception from setPinned reaches the caller.
        parent.manager.launcherShortcuts.setPinned(
            parent.shortcut.user,
            parent.shortcut.shortcutKey,
            parent.pinned
        )

        return kotlin.Unit
    }

    override fun invoke(receiver: Any?, continuation: Any?): Any? {
        return (create(receiver, continuation as Continuation<*>) as ChangePinnedStateSyncCoroutine)
            .invokeSuspend(Unit)
    }
}
