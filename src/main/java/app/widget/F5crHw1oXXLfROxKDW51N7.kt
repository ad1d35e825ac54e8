package app.widget

import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED

/** Coroutine intrinsics for the hand-kept suspend-lambda classes. */
object F5crHw1oXXLfROxKDW51N7 {
    /** The marker a step returns when it has suspended. */
    fun He6wJEaQJRsdefbDy40(): Any = COROUTINE_SUSPENDED
}
