package app

import android.util.Log
import com.android.billingclient.api.BillingResult
import common.LauncherBugs
import dralalio.launcher.util.BRException

/** Logs and reports failed billing results. */
object BillingErrors {
    private const val TAG = "Billing"

    /** An expected failure: written to the log only. */
    fun logError(result: BillingResult) {
        Log.w(TAG, "billing error ${result.responseCode}: ${result.debugMessage}")
    }

    /** An unexpected failure: reported as a bug. */
    fun report(exception: BRException) {
        LauncherBugs.report(exception)
    }
}
