/*
 * Shows a confirmation dialog for applying the icon pack whose package name arrives in the
 * "packageName" intent extra. onCreate checks the extra and resolves its application info, and
 * reports an error and finishes if either is missing. It then inflates the dialog layout, lets the
 * scrim and negative button dismiss it, and loads the pack's label and icon on the IO dispatcher.
 * The positive button gets its listener only after that load; it then applies the pack, opens the
 * home screen and closes.
 */
package dralalio.launcher.icon

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.lifecycle.lifecycleScope
import dralalio.launcher.R
import dralalio.launcher.dialog.DialogType
import dralalio.launcher.ui.ImmersiveLauncherActivity
import dralalio.launcher.util.LauncherUtil
import app.widget.ErrorLog
import app.widget.ViewAnimations
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal class ApplyIconPackActivity : ImmersiveLauncherActivity() {
    override fun getExtraSystemUiFlags(): Int {
        return View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
    }

    override fun getTransitionType(): DialogType = DialogType.NONE

    /**
     * onCreate supplies the layout through setContentView rather than through this method.
     */
    override fun createContentView(): ViewGroup = throw NotImplementedError()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val packageName = intent.getStringExtra("packageName")
        if (packageName == null) {
            finishWithError()
            return
        }
        val appInfo = LauncherUtil.getApplicationInfo(packageManager, packageName)
        if (appInfo == null) {
            finishWithError()
            return
        }

        // The theme is set before setContentView so the inflated dialog views pick up the dialog
        // theme.
        setTheme(launcherCore().themeManager().dialogTheme())
        setContentView(R.layout.add_item_activity_shortcut)
        val scrim = findViewById<View>(R.id.scrim)
        val iconImageView: AppCompatImageView = findViewById(R.id.icon_image_view)
        val headerTextView: TextView = findViewById(R.id.header_text_view)
        val contentTextView: TextView = findViewById(R.id.content_text_view)
        val negativeButton: TextView = findViewById(R.id.button_negative)
        val positiveButton: TextView = findViewById(R.id.button_positive)

        negativeButton.setOnClickListener { finish() }
        headerTextView.text = getString(R.string.icon_pack_apply)
        scrim.setOnClickListener { finish() }
        ViewAnimations.animate(scrim)
            .setStartDelay(300L)
            .start()

        // lifecycleScope cancels this coroutine if the activity is destroyed before loading
        // finishes.
        lifecycleScope.launch {
            // Label and icon are loaded off the main thread
            val (label, icon) = withContext(Dispatchers.IO) {
                appInfo.loadLabel(packageManager) to appInfo.loadIcon(packageManager)
            }
            iconImageView.setImageDrawable(icon)
            contentTextView.text = label
            // Until this runs the positive button has no listener, so early taps do nothing.
            positiveButton.setOnClickListener {
                // loadLabel returns a CharSequence, so it is turned into a String for
                // IconPackInfo.
                launcherCore().iconPackManager().applyIconPack(launcherCore(), IconPackInfo(packageName, label.toString()))
                LauncherUtil.openHomeScreen(this@ApplyIconPackActivity)
                finish()
            }
        }
    }

    /**
     * Shared by both early exits, for a missing extra and for a package that cannot be resolved.
     */
    private fun finishWithError() {
        ErrorLog.instance.report(this)
        finish()
    }
}
