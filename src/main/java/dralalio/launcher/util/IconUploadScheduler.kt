/*
 * Schedules the custom icon upload worker as one unique one-time job. A deferred request waits
 * eight hours, runs only on an unmetered network while charging with battery not low, and retries
 * with exponential backoff starting at five minutes. An immediate request carries no delay,
 * constraints or custom backoff.
 */
package dralalio.launcher.util

import android.content.Context
import androidx.work.BackoffPolicy
import androidx.work.Constraints
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import androidx.work.WorkRequest
import dralalio.launcher.icon.CustomIconUploadWorker
import java.util.concurrent.TimeUnit

object IconUploadScheduler {

    private fun buildConstraints(): Constraints {
        val builder: Constraints.Builder = Constraints.Builder()
        builder.setRequiredNetworkType(NetworkType.UNMETERED)
        builder.setRequiresCharging(true)
        builder.setRequiresBatteryNotLow(true)
        return builder.build()
    }

    fun enqueueIconUpload(context: Context, immediately: Boolean = false) {
        val builder: WorkRequest.Builder<OneTimeWorkRequest.Builder, OneTimeWorkRequest> =
                OneTimeWorkRequest.Builder(CustomIconUploadWorker::class.java)
        if (!immediately) {
            builder.setInitialDelay(8L, TimeUnit.HOURS)
            builder.setConstraints(buildConstraints())
            builder.setBackoffCriteria(BackoffPolicy.EXPONENTIAL, 5L, TimeUnit.MINUTES)
        }
        val request: OneTimeWorkRequest = builder.build()
        // REPLACE cancels any pending job under this name before enqueuing, so a new deferred call
        // restarts the eight-hour delay instead of stacking uploads.
        WorkManager.getInstance(context).enqueueUniqueWork(
                "CustomIconUploadWork.OneTime",
                ExistingWorkPolicy.REPLACE,
                request
        )
    }
}
