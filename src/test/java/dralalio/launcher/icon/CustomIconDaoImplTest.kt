/*
 * Robolectric tests for the custom-icon DAO taken from the test hub's database, and for the icon
 * pack manager's reset. The first test shows that a second save with the same item and key
 * replaces the first. It also shows that getAllItems lists only rows still waiting for upload,
 * that deleteByKey removes a row from that list while getItem still finds it, and that delete
 * removes the row. The second test resets one app's icon and expects its row gone, a sibling's row
 * kept and the unique upload work queued.
 */
package dralalio.launcher.icon

import android.content.ComponentName
import android.os.Process
import androidx.startup.InitializationProvider
import androidx.work.WorkManager
import app.widget.IconInfo
import common.AppShortcutInfo
import common.ComponentKey
import dralalio.launcher.purchase.TestHub
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** Per-item custom icons in the CustomIcon table of the app's own Room database. */
@RunWith(RobolectricTestRunner::class)
class CustomIconDaoImplTest {
    private val hub = TestHub.create()
    private val dao = hub.database.customIconDao

    @After fun tearDown() = TestHub.shutdown()

    @Test
    fun aCustomIconIsSavedReplacedHiddenFromUploadAndDeleted() {
        dao.save(IconInfo(7, 0), "com.example.pack", null, byteArrayOf(1), 1, "~none~")
        // Same IconInfo(7, 0) and key as the line above, so this save replaces that row: bytes [1,
        // 2], colour 0x123456 and "org.example.old" are what remain.
        dao.save(IconInfo(7, 0), "com.example.pack", "org.example.old", byteArrayOf(1, 2), 0x123456, "~none~")
        val payload = dao.getItem(7, 0, "~none~")!!
        assertArrayEquals(byteArrayOf(1, 2), payload.bytes)
        assertEquals(0x123456, payload.color)
        // An Uploadable holds the id, pack, the third save argument and the key, but no bytes or
        // colour.
        assertEquals(listOf(CustomIconEntity.Uploadable(7, "com.example.pack", "org.example.old", "~none~")), dao.getAllItems())
        // Once uploaded the row stays for drawing but is not sent again.
        dao.deleteByKey(7, "~none~")
        assertTrue(dao.getAllItems().isEmpty())
        assertNotNull(dao.getItem(7, 0, "~none~"))
        dao.delete(IconInfo(7, 0), "~none~")
        assertNull(dao.getItem(7, 0, "~none~"))
    }

    @Test
    fun resettingAnItemsIconDropsItsRecordAndQueuesTheUpload() {
        val app = RuntimeEnvironment.getApplication()
        // The manifest's startup provider, which the system runs before the app, sets up WorkManager.
        runCatching { WorkManager.getInstance(app) }.onFailure { Robolectric.setupContentProvider(InitializationProvider::class.java) }
        dao.save(IconInfo(7, 0), "com.example.pack", null, byteArrayOf(1), 1, "~none~")
        dao.save(IconInfo(8, 0), "com.example.pack", null, byteArrayOf(1), 1, "~none~")
        val maps = ComponentKey(ComponentName("org.example.maps", "org.example.maps.Main"), Process.myUserHandle())
        // The reset names item 7 only, so the row saved for item 8 must survive.
        hub.iconPackManager().resetCustomIcon(AppShortcutInfo(7, maps))
        // Polled with idleUntil instead of checked once, so the deletion may finish on later
        // looper work.
        assertTrue(TestHub.idleUntil { dao.getItem(7, 0, "~none~") == null })
        assertNotNull(dao.getItem(8, 0, "~none~"))
        // The unique work name must match the one the reset enqueues; a non-empty list proves the
        // upload was queued.
        val work = WorkManager.getInstance(app).getWorkInfosForUniqueWork("CustomIconUploadWork.OneTime").get()
        assertFalse(work.isEmpty())
    }
}
