/*
 * Shows two on/off dialogs, each with an animated tutorial image, a neutral button that flips one
 * setting, and a footer describing the current state. One dialog flips a boolean in the app
 * preferences. The other flips a widget config's alignment. Both build their content through
 * addTutorialContent, which inflates the layout, sets the drawable and starts its animation.
 */
package dralalio.launcher.widget

import android.widget.ImageView
import common.TutorialDrawable
import dralalio.launcher.R
import dralalio.launcher.core.AppCore
import dralalio.launcher.dialog.DialogConfig

object WidgetDialogs {

    private fun addTutorialContent(builder: DialogConfig.DialogBuilder, imageRes: Int) {
        builder.setContent(R.layout.widget_dialog_content) { _, contentView ->
            val imageView = contentView.findViewById<ImageView>(
                R.id.widget_replace_clock_tutorial_image_view
            )
            val tutorialDrawable = TutorialDrawable.create(contentView.context, imageRes)
            imageView.setImageDrawable(tutorialDrawable)

            // TutorialDrawable.create can return null; the image view then shows nothing and no
            // animation callback is registered or started.
            if (tutorialDrawable == null) return@setContent
            val callback = TutorialAnimationCallback(imageView, tutorialDrawable)
            tutorialDrawable.registerAnimationCallback(callback)
            // Posting defers start() to the view's message queue, so it runs after this content
            // setup returns rather than during it.
            imageView.post { tutorialDrawable.start() }
        }
    }

    fun showReplaceClockDialog(app: AppCore) {
        val key = "dralalio.launcher.key.SWAP_CLOCK_WITH_WIDGET"
        // The value is read once when the dialog opens, so the button label, the footer and the
        // toggle target all use this snapshot; pressing the button writes the opposite of what the
        // dialog showed.
        val enabled = app.preferences.getBoolean(key, false)
        val dialogManager = app.dialogManager

        dialogManager.showDialog { val builder = this
            builder.setTitleResource(R.string.widget_replace_clock)
            addTutorialContent(builder, R.drawable.widget_replace_clock_tutorial)
            val neutralText = if (enabled) R.string.button_disable else R.string.button_enable
            builder.setNeutralButton(neutralText) { _, _ ->
                val editor = app.preferences.edit()
                editor.putBoolean(key, !enabled)
                // apply() queues the preference write rather than waiting for it to finish.
                editor.apply()
            }
            val statusText = if (enabled) R.string.button_keep_enabled else R.string.button_keep_disabled
            builder.setFooterText(statusText)
        }
    }

    fun showFillScreenDialog(app: AppCore, config: WidgetConfig) {
        // Only alignment 1 counts as fill-screen; any other value counts as off, so alignment 2
        // shows "enable" and pressing it sets 1.
        val enabled = config.alignment == 1
        val dialogManager = app.dialogManager

        dialogManager.showDialog { val builder = this
            builder.setTitleResource(R.string.app_options_widget_fill_screen)
            addTutorialContent(builder, R.drawable.widget_fill_screen_tutorial)
            val neutralText = if (enabled) R.string.button_disable else R.string.button_enable
            builder.setNeutralButton(neutralText) { _, _ ->
                val targetAlignment = if (enabled) 0 else 1
                config.alignment = targetAlignment
                // Only a HomeWidget persists the new alignment; other WidgetConfig types change in
                // memory only.
                if (config is HomeWidget) config.saveAlignment()
            }
            val statusText = if (enabled) R.string.button_keep_enabled else R.string.button_keep_disabled
            builder.setFooterText(statusText)
        }
    }
}
