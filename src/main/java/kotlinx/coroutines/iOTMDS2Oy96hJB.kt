package kotlinx.coroutines

/** The receiver scope of the hand-kept suspend-lambda classes. */
typealias iOTMDS2Oy96hJB = CoroutineScope
