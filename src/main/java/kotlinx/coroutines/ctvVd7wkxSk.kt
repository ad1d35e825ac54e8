package kotlinx.coroutines

import app.widget.DiVVzNfCkNcSfoIkC
import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn

/** withContext for the hand-kept suspend-lambda classes. */
object ctvVd7wkxSk {
    /**
     * Runs [block] with a CoroutineScope receiver in [context] and returns its result, or the
     * suspension marker, in which case [completion] is resumed with the result later.
     */
    fun cSi58qLRXGwpZFTx589xO2XEu(
        context: CoroutineContext,
        block: DiVVzNfCkNcSfoIkC<Any?, Any?, Any?>,
        completion: Continuation<Any?>
    ): Any? {
        val body: suspend () -> Any? = {
            withContext(context) {
                suspendCoroutineUninterceptedOrReturn<Any?> { continuation ->
                    block.WjQejkijt0JjBEw(this, continuation)
                }
            }
        }
        return body.startCoroutineUninterceptedOrReturn(completion)
    }
}
