/*
 * Drives DialogUtil on a Robolectric home activity over a fresh TestHub. One test shows a message
 * dialog and checks its title, its text and its copy button. The other seeds App rows with usage
 * counts and reads the usage dump that the hub's DialogManager holds. TestHub.shutdown runs after
 * each test, so no hub carries over into the next one.
 */
package dralalio.launcher.util

import android.content.ClipboardManager
import android.content.Context
import android.os.Looper
import android.widget.TextView
import dralalio.launcher.R
import dralalio.launcher.dialog.DialogConfig
import dralalio.launcher.purchase.TestHub
import dralalio.launcher.ui.HomeActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The debug message dialog, shown through the hub's DialogManager on the home screen. */
@RunWith(RobolectricTestRunner::class)
class DialogUtilTest {
    @After
    fun tearDown() = TestHub.shutdown()

    @Test
    fun theMessageDialogShowsItsTextAndCopiesIt() {
        val hub = TestHub.create()
        val activity = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        DialogUtil.showMessageDialog(hub, "Token", "abc-123")
        // Runs the main looper's queued work, so the dialog views exist before they are looked up
        // by id.
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals("Token", activity.findViewById<TextView>(R.id.confirm_title).text.toString())
        assertEquals("abc-123", activity.findViewById<TextView>(R.id.confirm_message).text.toString())
        // The content button copies the message, so the clipboard's first item must equal the
        // shown text.
        activity.findViewById<TextView>(R.id.confirm_content_button).performClick()
        val clipboard = activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        assertEquals("abc-123", clipboard.primaryClip!!.getItemAt(0).text.toString())
    }

    @Test
    fun theUsageDumpCountsOftenOccasionallyAndRarelyUsedApps() {
        val hub = TestHub.create()
        val db = hub.database.openHelper.writableDatabase
        // Each row takes its list index as id and "p" plus the index as package, binds the label
        // twice and the usage once, so ids 0 to 4 hold usages 12, 10, 3, 0 and 0.
        listOf("Alpha" to 12, "Beta" to 10, "Gamma" to 3, "Delta" to 0, "Eps" to 0).forEachIndexed { id, (label, usage) ->
            db.execSQL("INSERT INTO App VALUES (?, ?, 'C', 0, 0, x'00', 0, 0, 0, 0, 0, ?, ?, 0, 0, ?, 0)",
                arrayOf<Any>(id, "p$id", label, label, usage))
        }
        DialogUtil.showUsageDump(hub)
        // The dump is not shown synchronously, so the test waits until the DialogManager holds a
        // dialog and fails if none appears.
        assertTrue(TestHub.idleUntil { hub.dialogManager.getCurrentDialog() != null })
        val dialog = hub.dialogManager.getCurrentDialog() as DialogConfig
        assertEquals(hub.context.getString(R.string.dialog_debug_dump_usage), dialog.title)
        // Usage 12 is above 10 and counts as often, 10 and 3 count as occasionally, and the two
        // zeros count as rarely, giving 1, 2 and 2. Only the three nonzero apps are listed, in
        // falling usage.
        assertEquals("Number of ... used apps: \noften: 1 \noccasionally: 2\nrarely: 2\n\n" +
            "At least occasionally used (usage > 10 means often used):\nAlpha (12)\nBeta (10)\nGamma (3)", dialog.message)
    }
}
