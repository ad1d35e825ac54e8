package dralalio.launcher.util

import androidx.work.Constraints
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequest
import androidx.work.Operation
import androidx.work.WorkManager

/** Deferred work waits until the battery is not low. */
fun Constraints.Builder.kRGVZU50Mu6kifjOX(requiresBatteryNotLow: Boolean): Constraints.Builder =
    setRequiresBatteryNotLow(requiresBatteryNotLow)

/** Enqueues [request] as the only work named [uniqueWorkName], resolving a clash by [policy]. */
fun WorkManager.kRGVZU50Mu6kifjOX(
    uniqueWorkName: String,
    policy: ExistingWorkPolicy,
    request: OneTimeWorkRequest
): Operation = enqueueUniqueWork(uniqueWorkName, policy, request)
