/*
 * Checks that IconUploadScheduler.enqueueIconUpload keeps one unique work entry under
 * "CustomIconUploadWork.OneTime" and that a later call replaces the pending one. It then reads the
 * entry's stored WorkSpec to confirm its delay, network and battery constraints, and backoff.
 * WorkManager is started through its startup provider before each test. The unique-work query and
 * the spec lookup each block for at most five seconds.
 */
package dralalio.launcher.util

import androidx.startup.InitializationProvider
import androidx.work.BackoffPolicy
import androidx.work.NetworkType
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.impl.WorkManagerImpl
import androidx.work.impl.model.WorkSpec
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The custom-icon upload is one unique piece of work, deferred to a charging, unmetered device. */
@RunWith(RobolectricTestRunner::class)
class IconUploadSchedulerTest {
    private val context = RuntimeEnvironment.getApplication()
    /**
     * A getter, so WorkManager is looked up again on each access and reflects the instance that
     * startWorkManager initialised.
     */
    private val workManager get() = WorkManager.getInstance(context)

    @Before
    fun startWorkManager() {
        // Robolectric starts no manifest provider by itself; start WorkManager's as the system does.
        if (runCatching { WorkManager.getInstance(context) }.isFailure) {
            Robolectric.setupContentProvider(InitializationProvider::class.java, "dralalio.launcher.androidx-startup")
        }
    }

    /**
     * Lists every work item under the unique name; after each enqueue the test expects exactly
     * one.
     */
    private fun pending(): List<WorkInfo> =
        workManager.getWorkInfosForUniqueWork("CustomIconUploadWork.OneTime").get(5, TimeUnit.SECONDS)

    /** WorkManager's own database refuses the main thread. */
    private fun spec(info: WorkInfo): WorkSpec = Executors.newSingleThreadExecutor().submit<WorkSpec> {
        (workManager as WorkManagerImpl).workDatabase.workSpecDao().getWorkSpec(info.id.toString())
    }.get(5, TimeUnit.SECONDS)

    @Test
    fun aLaterUploadReplacesThePendingOne() {
        IconUploadScheduler.enqueueIconUpload(context)
        val first = pending().single()
        IconUploadScheduler.enqueueIconUpload(context)
        val second = pending().single()
        // A new id, with still only one entry, shows that the second call replaced the first
        // instead of keeping or appending it.
        assertNotEquals(first.id, second.id)
        assertEquals(WorkInfo.State.ENQUEUED, second.state)

        val spec = spec(second)
        // Eight hours is 28,800,000 ms.
        assertEquals(TimeUnit.HOURS.toMillis(8), spec.initialDelay)
        assertEquals(NetworkType.UNMETERED, spec.constraints.requiredNetworkType)
        assertTrue(spec.constraints.requiresCharging() && spec.constraints.requiresBatteryNotLow())
        assertEquals(BackoffPolicy.EXPONENTIAL, spec.backoffPolicy)
        assertEquals(TimeUnit.MINUTES.toMillis(5), spec.backoffDelayDuration)
    }
}
