package app.widget

/** A continuation, under the name the hand-kept suspend-lambda classes use. */
typealias k0quYHXUrcvCJ2cFuAr4MXLA<T> = kotlin.coroutines.Continuation<T>
