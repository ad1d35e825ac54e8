/*
 * Checks ShortcutInfo2, built from a ShortcutEntity on a TestHub. onClick either starts the stored
 * launch intent from the application context or, for a row with flag 8, writes the pin flag to the
 * database and starts nothing. loadIcon decodes the stored PNG bytes. Rows are inserted through
 * the hub's DAO and read back by timestamp so that they carry a real id.
 */
package dralalio.launcher.shortcut

import android.content.Intent
import android.view.View
import dralalio.launcher.purchase.TestHub
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Opening a stored shortcut starts its intents (or pins a not removable one); its icon comes from its row. */
@RunWith(RobolectricTestRunner::class)
class ShortcutInfo2Test {
    private val app = RuntimeEnvironment.getApplication()

    @After
    fun shutdown() = TestHub.shutdown()

    @Test
    fun openingAnIntentShortcutStartsItsIntentInANewTask() {
        val hub = TestHub.create()
        // The row stores its launch intent as an intent URI string, which the click turns back
        // into an Intent.
        val uri = Intent(Intent.ACTION_VIEW, android.net.Uri.parse("https://example.org")).toUri(0)
        val row = ShortcutEntity(1, "p", null, 0, "s", uri, "", "S", "S", "s", 0, null, 0, 1, 1, 0, 0, 0, null, null, 0)
        val item = ShortcutInfo2(hub, row)
        // The click comes from a plain View on the application context.
        item.onClick(hub, View(app), item, null)
        val started = shadowOf(app).nextStartedActivity
        assertEquals("https://example.org", started.dataString)
        // Only the NEW_TASK bit is checked. Android needs it to start an activity from a context
        // that is not an Activity.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, started.flags and Intent.FLAG_ACTIVITY_NEW_TASK)
    }

    @Test
    fun theIconIsReadFromTheRowOnTheMainThread() {
        val hub = TestHub.create()
        // A real 4 by 4 PNG, so that loadIcon has valid image bytes to decode.
        val png = java.io.ByteArrayOutputStream().also {
            android.graphics.Bitmap.createBitmap(4, 4, android.graphics.Bitmap.Config.ARGB_8888).compress(android.graphics.Bitmap.CompressFormat.PNG, 100, it)
        }.toByteArray()
        val dao = hub.database.shortcutDao()
        // Id 0 lets the database assign the id; timestamp 5 is the key that dao.getId uses below
        // to find the row.
        dao.insert(ShortcutEntity(0, "p", null, 0, "s", "", "", "S", "S", "s", 0, png, 0, 5, 1, 0, 0, 0, null, null, 0))
        assertNotNull(ShortcutInfo2(hub, dao.getById(dao.getId(5)!!)!!).loadIcon())
    }

    @Test
    fun aNotRemovableShortcutIsPinnedInsteadOfOpened() {
        val hub = TestHub.create()
        val dao = hub.database.shortcutDao()
        // Flags 8 with bit 2 clear: the row is stored, not removable and not pinned yet.
        dao.insert(ShortcutEntity(0, "p", null, 0, "s", "https://example.org#Intent;end", "", "S", "S", "s", 8, null, 0, 6, 1, 0, 0, 0, null, null, 0))
        val item = ShortcutInfo2(hub, dao.getById(dao.getId(6)!!)!!)
        item.onClick(hub, View(app), item, null)
        // The pin is written asynchronously, so the test idles until the flags read 10: the old 8
        // plus the pin bit 2.
        assertTrue(TestHub.idleUntil { dao.getById(item.id)!!.flags == (8 or 2) })
        assertNull(shadowOf(app).nextStartedActivity)
    }
}
