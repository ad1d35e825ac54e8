package dralalio.launcher.util

import androidx.work.WorkRequest
import java.util.concurrent.TimeUnit

/** The work starts no earlier than [duration] [unit]s after it is enqueued. */
fun <B : WorkRequest.Builder<B, *>, W : WorkRequest> WorkRequest.Builder<B, W>.cSi58qLRXGwpZFTx589xO2XEu(
    duration: Long,
    unit: TimeUnit
): B = setInitialDelay(duration, unit)
