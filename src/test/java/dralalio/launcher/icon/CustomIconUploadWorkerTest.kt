/*
 * One end-to-end Robolectric test for the icon upload. A local HTTP server answers every request
 * with 200 and an empty JSON object, and its URL is given to a fresh hub as icon_upload_url. The
 * test starts the home screen with a Maps app and saves a custom icon for it. It then submits
 * /uploadicons through the search toolbar and waits until the DAO lists nothing to upload. Last,
 * it checks that exactly one request was sent and that it names the app and the pack.
 */
package dralalio.launcher.icon

import androidx.startup.InitializationProvider
import androidx.work.WorkManager
import app.widget.IconInfo
import dralalio.launcher.purchase.LocalServer
import dralalio.launcher.purchase.TestHub
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import dralalio.launcher.R
import dralalio.launcher.ui.LauncherStart
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The icon upload: /uploadicons posts, to the saved upload URL, the apps' picked icons and then leaves them out of later uploads. */
@RunWith(RobolectricTestRunner::class)
class CustomIconUploadWorkerTest {
    @After fun tearDown() = TestHub.shutdown()

    @Test
    fun theQueuedUploadPostsThePickedIconsAndMarksThemSent() {
        val app = RuntimeEnvironment.getApplication()
        // The manifest's startup provider, which the system runs before the app, sets up WorkManager.
        runCatching { WorkManager.getInstance(app) }.onFailure { Robolectric.setupContentProvider(InitializationProvider::class.java) }
        // use closes the server when the block ends, including when an assert fails.
        LocalServer { _, _ -> 200 to "{}" }.use { server ->
            val hub = TestHub.create(mapOf("icon_upload_url" to server.url("/custom-icons")))
            val home = LauncherStart.startHome(listOf("Maps"))
            // The row id the launcher stored for the Maps activity under user 0; the custom icon
            // is saved against it.
            val maps = hub.database.appDao.getShortcutId("org.example.maps", "org.example.maps.Main", 0)!!
            val dao = hub.database.customIconDao
            dao.save(IconInfo(maps, 0), "com.example.pack", null, byteArrayOf(1), 1, "~none~")
            hub.navigator().openSearch()
            // Typing the command into the search toolbar and sending a search action is how the
            // command is submitted.
            home.rootLayout.findViewById<EditText>(R.id.toolbar_text).apply { setText("/uploadicons") }.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
            // An empty upload list means the worker posted the icon and marked its row as sent.
            assertTrue(TestHub.idleUntil { dao.getAllItems().isEmpty() })
            val body = server.requests.single()
            // The request body is the assert's message, so a failure prints what was actually
            // posted.
            assertTrue(body, body.contains("\"appPackageName\":\"org.example.maps\"") && body.contains("\"iconIPPN\":\"com.example.pack\""))
        }
    }
}
