package dralalio.launcher.util

import androidx.work.Constraints

/** Deferred work waits until the device is charging. */
fun Constraints.Builder.He6wJEaQJRsdefbDy40(requiresCharging: Boolean): Constraints.Builder =
    setRequiresCharging(requiresCharging)
