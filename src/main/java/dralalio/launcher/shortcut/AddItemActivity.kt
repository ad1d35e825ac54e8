/*
 * Confirms an item that another app asks to pin to the home screen, using the
 * LauncherApps.PinItemRequest carried by the launching intent. onCreate picks a widget or shortcut
 * layout, fills in the icon and label off the main thread, and waits for a button. For a shortcut,
 * the positive button accepts the request directly. For a widget, it binds through the widget
 * manager, which calls back into onWidgetBound to accept with the new widget id. Either path then
 * opens the home screen and relies on onPause to close this activity.
 */
package dralalio.launcher.shortcut

import android.appwidget.AppWidgetManager
import android.content.pm.LauncherApps
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.annotation.LayoutRes
import androidx.appcompat.widget.AppCompatImageView
import androidx.lifecycle.lifecycleScope
import app.widget.BitmapIconDrawable
import common.ErrorReporter
import app.widget.ViewAnimations
import dralalio.launcher.R
import dralalio.launcher.dialog.DialogType
import dralalio.launcher.ui.BaseActivity
import dralalio.launcher.util.LauncherUtil
import dralalio.launcher.util.SwitchCaseException
import dralalio.launcher.widget.WidgetManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class AddItemActivity : BaseActivity(), View.OnClickListener, WidgetManager.WidgetAddListener {

    override val containerView: ViewGroup
        get() = findViewById(android.R.id.content)

    override fun getExtraSystemUiFlags(): Int
        = View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION

    override val dialogType: DialogType
        get() = DialogType.NONE

    /**
     * Set only after a request has been accepted, so the pause caused by bringing the home screen
     * forward finishes this activity.
     */
    private var finishOnPause = false

    private lateinit var pinRequest: LauncherApps.PinItemRequest // Set in onCreate

    /**
     * Created fresh on each widget confirm and passed to bindWidget as its data. onWidgetBound
     * adds the widget id to it before accepting, and it stays null for shortcuts.
     */
    private var extras: Bundle? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // An intent without a pin request is reported and closed before pinRequest is assigned, so
        // nothing later in onCreate reads the lateinit field unset.
        val request = LauncherUtil.getPinItemRequest(intent)
        if (request == null) {
            ErrorReporter.report(RuntimeException("Pin item request null"), this)
            finish()
            return
        }
        pinRequest = request

        // The theme is applied before setContentView so the inflated layout picks it up.
        setTheme(launcherContext.settings.themeResId)

        // Only widget and shortcut requests get a layout; any other type is reported and the
        // activity closes before inflating anything.
        @LayoutRes val layoutResId: Int = when (pinRequest.requestType) {
            LauncherApps.PinItemRequest.REQUEST_TYPE_APPWIDGET -> R.layout.add_item_activity_widget
            LauncherApps.PinItemRequest.REQUEST_TYPE_SHORTCUT -> R.layout.add_item_activity_shortcut
            else -> {
                ErrorReporter.report(SwitchCaseException(pinRequest.requestType), this)
                finish()
                return
            }
        }

        setContentView(layoutResId)

        val iconImageView = findViewById<AppCompatImageView>(R.id.icon_image_view)
        val headerTextView = findViewById<TextView>(R.id.header_text_view)
        val contentTextView = findViewById<TextView>(R.id.content_text_view)
        val positiveButton = findViewById<TextView>(R.id.button_positive)
        val negativeButton = findViewById<TextView>(R.id.button_negative)

        positiveButton.setOnClickListener(this)
        negativeButton.setOnClickListener(this)

        headerTextView.text = getString(R.string.app_options_add_to_home_screen)

        val scrim = findViewById<View>(R.id.scrim)
        // Tapping outside the dialog declines the request the same way as the negative button.
        scrim.setOnClickListener { finish() }

        // The scrim fades in after a 300 ms delay.
        ViewAnimations.fadeIn(scrim)
                .setStartDelay(300L)
                .start()

        when (pinRequest.requestType) {
            LauncherApps.PinItemRequest.REQUEST_TYPE_APPWIDGET -> {
                val info = pinRequest.getAppWidgetProviderInfo(this)
                lifecycleScope.launch {
                    // Loading the preview and label is done on the IO dispatcher; the views are
                    // updated after withContext returns, back on the lifecycle scope's main
                    // dispatcher.
                    val (imgDrawable, label) = withContext(Dispatchers.IO) {
                        val preview = LauncherUtil.getWidgetPreview(pinRequest)
                        // Fallback chain for the picture: a bitmap rendered from the request's
                        // preview, then the provider's preview image, then its icon.
                        val imgDrawable = preview?.let {
                            LauncherUtil.renderWidgetPreview(launcherContext,
                                this@AddItemActivity, it, info, 0)?.let { bitmap ->
                                BitmapIconDrawable(bitmap)
                            }
                        } ?: info.loadPreviewImage(this@AddItemActivity, 0) ?:
                        info.loadIcon(this@AddItemActivity, 0)
                        val label = info.loadLabel(packageManager)
                        imgDrawable to label
                    }
                    iconImageView.setImageDrawable(imgDrawable)
                    contentTextView.text = label
                }
            }
            LauncherApps.PinItemRequest.REQUEST_TYPE_SHORTCUT -> {
                val snapshot = SystemShortcutSnapshot(launcherContext,
                        launcherContext.shortcutRepository(), pinRequest.shortcutInfo)

                // The shortcut label is read synchronously, while only the icon load is moved to
                // IO.
                contentTextView.text = snapshot.loadLabel()

                lifecycleScope.launch {
                    val iconDrawable = withContext(Dispatchers.IO) {
                        snapshot.loadIcon(0)
                    }
                    iconImageView.setImageDrawable(iconDrawable)
                }
            }
            else -> throw SwitchCaseException(pinRequest.requestType)
        }
    }

    override fun onPause() {
        super.onPause()
        if (finishOnPause) {
            finish()
        }
    }

    /**
     * Checks that the stored request can still be accepted; a stale one is reported and the
     * activity finishes.
     */
    override fun isRequestValid(): Boolean {
        return if (pinRequest.isValid) {
            true
        } else {
            ErrorReporter.report(RuntimeException("Pin request invalid"), this)
            finish()
            false
        }
    }

    /**
     * Called by the widget manager once the widget passed to bindWidget is bound.
     */
    override fun onWidgetBound(appWidgetId: Int) {
        finishOnPause = true
        // If extras is null, the safe call skips the put and accept receives null.
        extras?.putInt(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId)
        pinRequest.accept(extras)
        LauncherUtil.openHomeScreen(this)
    }

    override fun onClick(view: View?) {
        // A null view is ignored rather than matched against the ids below.
        view ?: return
        when (view.id) {
            R.id.button_positive -> {
                when (pinRequest.requestType) {
                    LauncherApps.PinItemRequest.REQUEST_TYPE_APPWIDGET -> {
                        // Continues in onWidgetBound
                        extras = Bundle()
                        launcherContext.widgetManager.bindWidget(
                                pinRequest.getAppWidgetProviderInfo(this),
                                launcherContext.widgetsRepository().spec, false,
                                context = this, data = extras, widgetAddListener = this)
                    }
                    LauncherApps.PinItemRequest.REQUEST_TYPE_SHORTCUT -> {
                        // Validity is checked again at click time because the request may have
                        // become unusable while the dialog was open.
                        if (pinRequest.isValid) {
                            // As after a widget bind: close once the home screen is in front.
                            finishOnPause = true
                            pinRequest.accept()
                            LauncherUtil.openHomeScreen(this)
                        } else {
                            ErrorReporter.report(RuntimeException("Pin request invalid"), this)
                            finish()
                        }
                    }
                    else -> throw SwitchCaseException(pinRequest.requestType)
                }
            }
            // Declining simply finishes without accepting the request.
            R.id.button_negative -> finish()
            else -> throw SwitchCaseException(view.id)
        }
    }
}
