/*
 * Shows nothing: it starts the bind intent passed as an extra, reports whether the user allowed
 * the bind to the application's widget manager, then finishes.
 */
package dralalio.launcher.widget

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import dralalio.launcher.core.LauncherApplication

/**
 * Asks the user to let the launcher bind a widget (ACTION_APPWIDGET_BIND) and hands the answer to
 * the widget manager. It shows nothing itself.
 */
class BindWidgetActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A recreated activity already has its request out, so starting it again would ask twice.
        if (savedInstanceState != null) return
        @Suppress("DEPRECATION")
        val bindIntent = intent.getParcelableExtra<Intent>(EXTRA_BIND_INTENT)
        // Without a bind intent, it closes without reporting to the widget manager.
        if (bindIntent == null) {
            finish()
            return
        }
        @Suppress("DEPRECATION")
        startActivityForResult(bindIntent, WidgetManager.REQUEST_BIND_WIDGET)
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        @Suppress("DEPRECATION")
        super.onActivityResult(requestCode, resultCode, data)
        // Any result other than RESULT_OK, including a cancel, is reported as refused.
        if (requestCode == WidgetManager.REQUEST_BIND_WIDGET) {
            LauncherApplication.get(this).widgetManager.onBindResult(resultCode == RESULT_OK)
        }
        finish()
    }

    companion object {
        const val EXTRA_BIND_INTENT = "dralalio.launcher.widget.extra.BIND_INTENT"
    }
}
