/*
 * Coroutine that runs PinSesameShortcutBody on Dispatchers.IO and publishes the PinResult it
 * returns. It holds the manager, shortcut, target and action that the body reads through its
 * parent reference. invokeSuspend is a two-state machine on label. State 0 starts the body and
 * returns COROUTINE_SUSPENDED if the body has not finished, and a later resume enters state 1 with
 * the body's result. Both paths then publish that result and return Unit.
 */
package dralalio.launcher.shortcut

import app.widget.PinResult
import app.widget.PinTarget
import app.widget.SuspendLambda
import app.widget.SuspendLambdaContext
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import ninja.sesame.lib.bridge.v1.SesameShortcut
import ninja.sesame.lib.bridge.v1.ShortcutAction

internal class PinSesameShortcutCoroutine(
    val manager: ShortcutManager,
    val shortcut: SesameShortcut,
    val pinned: PinTarget,
    val action: ShortcutAction,
    completion: Continuation<Any?>?
) : SuspendLambda(2, completion), (Any?, Any?) -> Any? {
    private lateinit var scope : CoroutineScope
    /**
     * 0 before the first run, 1 once the body has been started; any other value throws.
     */
    private var label = 0

    override fun create(
        value: Any?, completion: Continuation<*>
    ): Continuation<Unit> {
        val coroutine = PinSesameShortcutCoroutine(
            manager, shortcut, pinned, action, completion as Continuation<Any?>
        )
        coroutine.scope = value as CoroutineScope
        return coroutine
    }

    override fun invokeSuspend(result: Any?): Any? {
        val suspended = COROUTINE_SUSPENDED
        var outcome = result
        when (label) {
            0 -> {
                val dispatcher = Dispatchers.IO
                // Advanced before the call, so a resume after suspension skips the launch and goes
                // straight to publishing.
                label = 1
                // Runs PinSesameShortcutBody on the dispatcher; resumes here with its result once it finishes
                outcome = SuspendLambdaContext.withContext(dispatcher, PinSesameShortcutBody(this, null), this)
                if (outcome === suspended) {
                    return suspended
                }
            }
            1 -> {}
            else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
        }

        (outcome as PinResult).publish()
        return Unit
    }

    override fun invoke(receiver: Any?, continuation: Any?): Any? {
        return (create(receiver, continuation as Continuation<*>) as PinSesameShortcutCoroutine)
            .invokeSuspend(Unit)
    }
}
