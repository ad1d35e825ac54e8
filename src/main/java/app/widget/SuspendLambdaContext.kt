package app.widget

import kotlinx.coroutines.withContext
import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn

/** withContext for the hand-written suspend-lambda classes. */
object SuspendLambdaContext {
    /**
     * Runs [block] with a CoroutineScope receiver in [context] and returns its result, or the
     * suspension marker, in which case [completion] is resumed with the result later.
     */
    fun withContext(
        context: CoroutineContext,
        block: (Any?, Any?) -> Any?,
        completion: Continuation<Any?>
    ): Any? {
        val body: suspend () -> Any? = {
            withContext(context) {
                suspendCoroutineUninterceptedOrReturn<Any?> { continuation ->
                    block(this, continuation)
                }
            }
        }
        return body.startCoroutineUninterceptedOrReturn(completion)
    }
}
