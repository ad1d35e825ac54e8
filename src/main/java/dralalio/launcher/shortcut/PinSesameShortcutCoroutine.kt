package dralalio.launcher.shortcut

import app.widget.DiVVzNfCkNcSfoIkC
import app.widget.F5crHw1oXXLfROxKDW51N7
import app.widget.PinResult
import app.widget.PinTarget
import app.widget.W8s5VGq0DsFyZ
import app.widget.k0quYHXUrcvCJ2cFuAr4MXLA
import kotlinx.coroutines.iOTMDS2Oy96hJB
import ninja.sesame.lib.bridge.v1.SesameShortcut
import ninja.sesame.lib.bridge.v1.ShortcutAction

internal class PinSesameShortcutCoroutine(
    val manager: ShortcutManager,
    val shortcut: SesameShortcut,
    val pinned: PinTarget,
    val action: ShortcutAction,
    completion: k0quYHXUrcvCJ2cFuAr4MXLA<Any?>?
) : W8s5VGq0DsFyZ(2, completion), DiVVzNfCkNcSfoIkC<Any?, Any?, Any?> {
    private lateinit var scope : iOTMDS2Oy96hJB
    /**
     * 0 means the body has not been started yet; 1 means this is a resume after the body finished.
     */
    private var label = 0

    override fun CfdVbGy7FySj7oAHk3Bgn(
        value: Any?, completion: k0quYHXUrcvCJ2cFuAr4MXLA<*>
    ): k0quYHXUrcvCJ2cFuAr4MXLA<Unit> {
        val coroutine = PinSesameShortcutCoroutine(
            manager, shortcut, pinned, action, completion as k0quYHXUrcvCJ2cFuAr4MXLA<Any?>
        )
        coroutine.scope = value as iOTMDS2Oy96hJB
        return coroutine as k0quYHXUrcvCJ2cFuAr4MXLA<Unit>
    }

    override fun NdEJojjmnK(result: Any?): Any? {
        val suspended = F5crHw1oXXLfROxKDW51N7.He6wJEaQJRsdefbDy40()
        var outcome = result
        when (label) {
            0 -> {
                val dispatcher = kotlinx.coroutines.aKsASwtVpSCLUC.PvuEnIfbbGi6bXO()
                // The label is set before the call, so a later resume goes to branch 1 and does
                // not start the body a second time.
                label = 1
                // Runs PinSesameShortcutBody on the dispatcher; resumes here with its result once it finishes
                outcome = kotlinx.coroutines.ctvVd7wkxSk.cSi58qLRXGwpZFTx589xO2XEu(dispatcher, PinSesameShortcutBody(this, null), this)
                // The body has not finished yet. Return the marker now; this method runs again
                // with label 1 and the body's result.
                if (outcome === suspended) {
                    return suspended
                }
            }
            // On resume, result already holds the body's PinResult, which is published below.
            1 -> {}
            else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
        }

        (outcome as PinResult).publish()
        return Unit
    }

    override fun WjQejkijt0JjBEw(receiver: Any?, continuation: Any?): Any? {
        return (CfdVbGy7FySj7oAHk3Bgn(receiver, continuation as k0quYHXUrcvCJ2cFuAr4MXLA<*>) as PinSesameShortcutCoroutine)
            .NdEJojjmnK(Unit)
    }
}
