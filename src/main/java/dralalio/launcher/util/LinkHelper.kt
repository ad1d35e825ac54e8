/*
 * Opens a URL in one of two ways: as a plain view intent launched with an animation bundle, or as
 * a styled custom tab. It also appends a clickable "learn more" label whose span opens its URL in
 * a custom tab. Both launch paths catch ActivityNotFoundException apart from other exceptions, so
 * a missing handler is reported differently from other failures.
 */
package dralalio.launcher.util

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.text.SpannableStringBuilder
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View

import common.ContextColors
import common.CustomTabs
import app.widget.ErrorLog
import common.applyIntentFlags
import common.getViewBounds
import common.setNewTask
import common.showError

import dralalio.launcher.R

/**
 * Opens web links and builds "learn more" link spans.
 */
object LinkHelper {

    fun appendLearnMoreLink(context: Context, span: SpannableStringBuilder, url: String) {
        val linkSpan = LinkSpan(context, url)
        // The LinkSpan covers exactly the appended label, so only that text is clickable.
        span.append(context.getText(R.string.button_learn_more), linkSpan, 0)
    }

    fun openUrl(context: Context, url: String, sourceView: View? = null) {
        val viewIntent = createViewIntent(url).apply {
            setNewTask()
            // sourceBounds stays null when no source view is given.
            sourceBounds = sourceView?.let { it.getViewBounds() }
        }

        // The scene bundle from the source view is preferred; the context's default bundle is used
        // only when that call returns null.
        val animationBundle = AnimationRunner.getSceneBundle(sourceView)
                ?: AnimationRunner.getDefaultBundle(context)

        try {
            context.startActivity(viewIntent, animationBundle)
        } catch (e: ActivityNotFoundException) {
            ErrorLog.showNoAppFound(context)
        } catch (e: Exception) {
            ErrorLog.logException(context, e)
        }
    }

    fun openCustomTab(context: Context, url: String) {
        val tabsIntent = CustomTabs.Builder().run {
            setStartAnimations(context, R.anim.slide_in_bottom, R.anim.slide_out_top)
            setExitAnimations(context, R.anim.slide_in_top, R.anim.slide_out_bottom)
            setToolbarColor(ContextColors.getColor(context, R.color.niagara_dark_blue))
            setSecondaryToolbarColor(ContextColors.getColor(context, R.color.niagara_dark_blue_variant_dark))
            enableTitle()
            build()
        }
        // Flags are set on the built intent before launchUrl, so they apply to this launch.
        tabsIntent.intent.applyIntentFlags(includeHistory = false)
        try {
            tabsIntent.launchUrl(context, Uri.parse(url))
        } catch (e: ActivityNotFoundException) {
            ErrorLog.showNoAppFound(context)
        } catch (e: Exception) {
            e.showError(context)
        }
    }

    fun openUrlFromResource(context: Context, resId: Int, sourceView: View?) {
        openUrl(context, context.getString(resId), sourceView)
    }

    private fun createViewIntent(uri: String) = Intent(Intent.ACTION_VIEW, Uri.parse(uri))

    /**
     * Keeps the context it was created with, so a click opens the tab from that context rather
     * than from the clicked view's.
     */
    class LinkSpan(private val context: Context, private val url: String) : ClickableSpan() {
        override fun onClick(view: View) {
            openCustomTab(context, url)
        }

        override fun updateDrawState(ds: TextPaint) {
            // Replaces the default link colour with a fixed resource colour and forces the
            // underline on.
            ds.color = ContextColors.getColor(context, R.color.niagara_mid_blue)
            ds.isUnderlineText = true
        }
    }

}
