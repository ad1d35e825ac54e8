package dralalio.launcher.core

import android.content.ContentValues
import android.content.pm.ApplicationInfo
import android.os.StrictMode
import android.database.sqlite.SQLiteDatabase.CONFLICT_NONE
import dralalio.launcher.purchase.TestHub
import dralalio.launcher.savesystem.SaveDatabaseFactory
import java.util.Locale
import kotlinx.coroutines.isActive
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The application's hub: one per process, its database snapshot and the system-state fingerprint. */
@RunWith(RobolectricTestRunner::class)
class LauncherContextTest {
    private val app get() = RuntimeEnvironment.getApplication() as LauncherApplication

    @After
    fun tearDown() = TestHub.shutdown()

    @Test
    fun theApplicationKeepsOneHubUntilItTerminates() {
        val hub = TestHub.create()
        assertSame(hub, LauncherApplication.getOrCreateInstance(app))
        val seen = mutableListOf<Boolean>()
        // Held, since a worker thread still winding down may open the file again.
        val connection = hub.database.openHelper.writableDatabase
        hub.addListener(object : ScopedComponent {
            override fun shutdown() { seen += hub.isActive && hub.database.isOpen }
        })
        app.onTerminate()
        // Listeners run while the scope and database are still up; then both end.
        assertEquals(listOf(true), seen)
        assertFalse(hub.isActive || connection.isOpen)
        val next = LauncherApplication.getOrCreateInstance(app)
        assertNotSame(hub, next)
        app.onTerminate()
    }

    @Test
    fun aDebugBuildStartsWithStrictModeAndTheCrashHook() {
        val handler = Thread.getDefaultUncaughtExceptionHandler()
        val flags = app.applicationInfo.flags
        try {
            app.applicationInfo.flags = flags or ApplicationInfo.FLAG_DEBUGGABLE
            app.onCreate()
            assertTrue(LauncherApplication.debuggable)
            assertNotSame(handler, Thread.getDefaultUncaughtExceptionHandler())
            assertNotEquals(StrictMode.ThreadPolicy.LAX.toString(), StrictMode.getThreadPolicy().toString())
        } finally {
            app.applicationInfo.flags = flags
            app.onCreate()
            Thread.setDefaultUncaughtExceptionHandler(handler)
            StrictMode.setThreadPolicy(StrictMode.ThreadPolicy.LAX)
            StrictMode.setVmPolicy(StrictMode.VmPolicy.LAX)
        }
        assertFalse(LauncherApplication.debuggable)
    }

    @Test
    fun everyComponentTheHubBuildsOnFirstUseCanBeBuilt() {
        val hub = TestHub.create()
        val components = with(hub) {
            mapOf<String, () -> Any>("rateDialog" to { rateDialog }, "iconPack" to { iconPack },
                "iconPackManager" to { iconPackManager() }, "taskRunner" to { taskRunner },
                "currentFont" to { currentFont() }, "fontManager" to { fontManager }, "themeManager" to { themeManager },
                "widgetManager" to { widgetManager }, "iconLoader" to { iconLoader }, "scrollbar" to { scrollbar },
                "itemController" to { itemController }, "userProfiles" to { userProfiles }, "repository" to { repository },
                "userStore" to { userStore }, "ui" to { ui }, "shortcutRepository" to { shortcutRepository() },
                "shortcutInfoSource" to { shortcutInfoSource }, "shortcutStore" to { shortcutStore() },
                "sesame" to { sesame }, "shortcutManager" to { shortcutManager }, "events" to { events },
                "prefsStore" to { prefsStore }, "widgetsRepository" to { widgetsRepository() }, "httpClient" to { httpClient })
        }
        val failed = components.filter { (_, build) -> runCatching(build).onFailure { it.printStackTrace() }.isFailure }
        assertEquals(emptySet<String>(), failed.keys)
    }

    @Test
    fun theSnapshotLoadsStoredPurchases() {
        val database = SaveDatabaseFactory.createDatabase(app)
        database.openHelper.writableDatabase.insert("Purchase", CONFLICT_NONE, ContentValues().apply {
            put("purchase_token", "t"); put("sku", "pro"); put("purchase_time", 1L); put("order_id", "o"); put("flags", 0)
        })
        val snapshot = LauncherSnapshot(database)
        assertEquals(1, snapshot.purchases.size)
        database.close()
    }

    @Test
    fun aNewLocaleOrSaveVersionIsANewSystemState() {
        val hub = TestHub.create()
        val first = SystemStateChecker(hub)
        assertTrue(first.isStateChanged())
        first.saveState()
        assertFalse(SystemStateChecker(hub).isStateChanged())

        hub.saveStore.setFlag(1, 1)
        assertTrue(SystemStateChecker(hub).isStateChanged())
        SystemStateChecker(hub).saveState()
        val default = Locale.getDefault()
        try {
            Locale.setDefault(Locale.FRANCE)
            RuntimeEnvironment.setQualifiers("fr-rFR")
            assertTrue(SystemStateChecker(hub).isStateChanged())
        } finally {
            Locale.setDefault(default)
        }
    }

    @Test
    fun theLastUpdateTimeIsRecordedOnFirstRead() {
        val hub = TestHub.create()
        val first = SystemStateChecker.getLastUpdatedTime(hub)
        assertEquals(first, SystemStateChecker.getLastUpdatedTime(hub))
        assertTrue(SystemStateChecker.updateLastUpdatedTime(hub) >= first)
    }
}
