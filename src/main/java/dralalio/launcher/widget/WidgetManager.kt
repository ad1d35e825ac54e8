package dralalio.launcher.widget

import android.app.Activity
import android.appwidget.AppWidgetProviderInfo
import dralalio.launcher.R
import dralalio.launcher.dialog.DialogFactory
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import model.WidgetTarget

class WidgetManager {

    fun requestCreateWidget(providerInfo: AppWidgetProviderInfo, target: WidgetTarget?) {
        // Runs on the main thread so addWidget is always called there; only the spec lookup is
        // moved to the IO dispatcher.
        GlobalScope.launch(Dispatchers.Main) {
            // With no target there is nothing to look up, so the default spec is used without
            // leaving the main thread.
            if (target == null) {
                addWidget(providerInfo, specStore.defaultSpec())
                return@launch
            }
            // Fall back to the default spec when none is found for the target
            val spec = withContext(Dispatchers.IO) {
                specStore.findSpec(target.id, false)
            } ?: specStore.defaultSpec()
            addWidget(providerInfo, spec)
        }
    }

    /**
     * Asks the user to confirm replacing a favorites widget.
     */
    private class ReplaceWidgetPrompt(
        private val host: WidgetHostSource, private val manager: WidgetManager,
        private val activity: Activity
    ) : (DialogFactory.DialogBuilder) -> Unit {

        override fun invoke(builder: DialogFactory.DialogBuilder) {
            // Title
            builder.setFooterResource(R.string.dialog_widgets_favorites_replace_title)

            // Message
            builder.setMessage(R.string.dialog_widgets_favorites_replace_text)

            // The provider info, spec, replace flag and listener are read from host when the
            // button is pressed, not when the prompt is built.
            builder.setPositiveButton(R.string.dialog_widgets_favorites_replace_positive) { _, _ ->
                with(manager) {
                    addWidget(host.getProviderInfo(), host.getWidgetSpec(),
                        replace = host.shouldReplace(), favorite = false,
                        onAdded = host.getAddListener(), activity = activity)
                }
            }

            // Cancel
            builder.setNegativeButton(R.string.dialog_widgets_favorites_replace_negative)
        }
    }
}
