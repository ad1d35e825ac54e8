/*
 * Adds a floating tap target to the home activity's root layout; tapping it captures that layout
 * as a PNG and saves it. Constructing the saver toggles the target: an existing one is removed,
 * otherwise a new one is inflated and wired. A tap spins and hides the target, draws the root
 * layout into a bitmap on the caller's thread, then writes it on the IO dispatcher through
 * MediaStore or into the app's external pictures directory, as FeatureFlags.useMediaStore selects.
 * A toast or an ErrorLog report follows, then the target animates back.
 */
package dralalio.launcher.util

import android.content.ContentValues
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Environment
import android.provider.MediaStore
import android.text.format.DateFormat
import android.view.View
import android.view.animation.OvershootInterpolator
import android.widget.Toast
import androidx.lifecycle.lifecycleScope
import app.widget.ErrorLog
import app.widget.awaitEnd
import dralalio.launcher.R
import dralalio.launcher.ui.HomeActivity
import java.io.File
import java.io.FileOutputStream
import java.io.OutputStream
import java.util.Calendar
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ScreenshotSaver(private val activity: HomeActivity) {
    init {
        toggleScreenshotUi(activity)
    }

    /**
     * In MediaStore mode the row is inserted with IS_PENDING 1 and cleared only after the write,
     * so other apps do not see a partial image; a null resolver, insert result or stream returns
     * false.
     */
    private fun saveImage(name: String, write: (OutputStream) -> Unit): Boolean {
        if (FeatureFlags.useMediaStore) {
            val cr = activity.contentResolver ?: return false
            val values = ContentValues()
            values.put(MediaStore.Images.Media.DISPLAY_NAME, name)
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/png")
            values.put(MediaStore.MediaColumns.IS_PENDING, 1)
            val itemUri = cr.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values) ?: return false
            cr.openOutputStream(itemUri)?.use { out ->
                write(out)
                values.put(MediaStore.MediaColumns.IS_PENDING, 0)
                cr.update(itemUri, values, null, null)
            } ?: return false
            return true
        }

        // In file mode an existing file with the same name is replaced; any exception while
        // writing returns false.
        picturesDir.mkdirs()
        val file = File(picturesDir, name)
        if (file.exists()) file.delete()
        try {
            FileOutputStream(file).use { out -> write(out) }
        } catch (e: Exception) {
            e.printStackTrace()
            return false
        }
        return true
    }

    /**
     * Resolved once, on first use.
     */
    private val picturesDir: File by lazy {
        File(activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES).toString())
    }

    private fun toggleScreenshotUi(activity: HomeActivity) {
        val oldListener = activity.rootLayout.findViewById<View>(R.id.screenshot_listener)
        if (oldListener != null) {
            // 再セットアップの場合は消す
            activity.rootLayout.removeView(oldListener)
            // Returning here means a second construction removes the target instead of stacking
            // another one.
            return
        }

        val listener = activity.layoutInflater.inflate(R.layout.home_view_screenshot_listener, activity.rootLayout, false)
        activity.rootLayout.addView(listener)

        // Shared by both listeners, so a new tap or a long press cancels the capture still in
        // progress.
        var jobScreenshot: Job? = null

        // 長押しで消す
        listener.setOnLongClickListener { v ->
            activity.rootLayout.removeView(v)
            jobScreenshot?.cancel()
            true
        }

        // タップでスクリーンショットを撮る
        listener.setOnClickListener {
            jobScreenshot?.cancel()
            jobScreenshot = activity.lifecycleScope.launch {
                // Reset because a cancelled earlier job may have left the target mid-animation.
                listener.alpha = 1f
                listener.rotation = 0f
                AnimationRunner.Interpolators.animate(listener, 1000).rotation(180f).scaleX(0.8f).scaleY(0.8f).awaitEnd()
                // Hidden before drawing so the target does not appear in the screenshot.
                listener.visibility = View.GONE
                val isOk = createAndSaveScreenshot(activity.rootLayout)
                if (isOk) {
                    val shortPath = if (FeatureFlags.useMediaStore) "Pictures folder" else picturesDir.absolutePath
                    val message = "\uD83D\uDCBE to $shortPath"
                    Toast.makeText(activity, message, Toast.LENGTH_SHORT).show()
                } else {
                    ErrorLog.report(activity)
                }
                listener.visibility = View.VISIBLE
                // Undoes the 180° spin and 0.8 scale from the tap animation, with an overshoot.
                listener.animate().alpha(1f).setInterpolator(OvershootInterpolator()).setDuration(250).scaleX(1f).scaleY(1f).rotation(0f).awaitEnd()
            }
        }
    }

    suspend fun createAndSaveScreenshot(view: View): Boolean {
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        // Second resolution: two captures in the same second get the same name.
        val name = "Screenshot_${DateFormat.format("yyMMdd-HHmmss", Calendar.getInstance())}.png"
        val canvas = Canvas(bitmap)
        view.draw(canvas)

        // Only compression and writing move to IO; drawing stays on the caller's thread.
        return withContext(Dispatchers.IO) {
            try {
                saveImage(name) { os -> bitmap.compress(Bitmap.CompressFormat.PNG, 100, os) }
            } catch (e: Exception) {
                false
            }
        }
    }
}
