package app.widget

import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED

/**
 * Base of the hand-kept suspend-lambda classes: [CfdVbGy7FySj7oAHk3Bgn] makes a fresh instance
 * for a run, [NdEJojjmnK] runs the body up to its next suspension. As a continuation it carries
 * the body on when a suspension ends and hands the body's result to [completion].
 */
abstract class W8s5VGq0DsFyZ(
    val arity: Int,
    private val completion: Continuation<Any?>?
) : Continuation<Any?> {

    override val context: CoroutineContext
        get() = completion?.context ?: EmptyCoroutineContext

    abstract fun CfdVbGy7FySj7oAHk3Bgn(value: Any?, completion: Continuation<*>): Continuation<Unit>

    abstract fun NdEJojjmnK(result: Any?): Any?

    override fun resumeWith(result: Result<Any?>) {
        val outcome = try {
            NdEJojjmnK(result.getOrThrow())
        } catch (e: Throwable) {
            completion?.resumeWith(Result.failure(e))
            return
        }
        if (outcome === COROUTINE_SUSPENDED) return
        completion?.resumeWith(Result.success(outcome))
    }
}
