package common

import android.app.ActivityOptions
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.annotation.AnimRes
import androidx.annotation.ColorInt

/**
 * Opens a page in a Custom Tab of the user's browser: a view intent carrying the Custom Tabs
 * extras (toolbar colours, title, exit animation). A browser without Custom Tabs opens the page
 * as a plain view intent.
 */
class CustomTabs private constructor(val intent: Intent, private val startAnimationBundle: Bundle?) {

    fun launchUrl(context: Context, url: Uri) {
        intent.data = url
        context.startActivity(intent, startAnimationBundle)
    }

    class Builder {
        private val intent = Intent(Intent.ACTION_VIEW)
        private var startAnimationBundle: Bundle? = null

        fun setStartAnimations(context: Context, @AnimRes enterResId: Int, @AnimRes exitResId: Int) = apply {
            startAnimationBundle = ActivityOptions.makeCustomAnimation(context, enterResId, exitResId).toBundle()
        }

        fun setExitAnimations(context: Context, @AnimRes enterResId: Int, @AnimRes exitResId: Int) = apply {
            intent.putExtra(
                EXTRA_EXIT_ANIMATION_BUNDLE,
                ActivityOptions.makeCustomAnimation(context, enterResId, exitResId).toBundle()
            )
        }

        fun setToolbarColor(@ColorInt color: Int) = apply { intent.putExtra(EXTRA_TOOLBAR_COLOR, color) }

        fun setSecondaryToolbarColor(@ColorInt color: Int) = apply {
            intent.putExtra(EXTRA_SECONDARY_TOOLBAR_COLOR, color)
        }

        /** The page title is shown in the toolbar. */
        fun enableTitle() = apply { intent.putExtra(EXTRA_TITLE_VISIBILITY_STATE, SHOW_PAGE_TITLE) }

        fun build(): CustomTabs {
            // A session extra (even without a session) is what marks the intent as a Custom Tab.
            if (!intent.hasExtra(EXTRA_SESSION)) {
                intent.putExtras(Bundle().apply { putBinder(EXTRA_SESSION, null) })
            }
            return CustomTabs(intent, startAnimationBundle)
        }
    }

    private companion object {
        const val EXTRA_SESSION = "android.support.customtabs.extra.SESSION"
        const val EXTRA_TOOLBAR_COLOR = "android.support.customtabs.extra.TOOLBAR_COLOR"
        const val EXTRA_SECONDARY_TOOLBAR_COLOR = "android.support.customtabs.extra.SECONDARY_TOOLBAR_COLOR"
        const val EXTRA_TITLE_VISIBILITY_STATE = "android.support.customtabs.extra.TITLE_VISIBILITY"
        const val EXTRA_EXIT_ANIMATION_BUNDLE = "android.support.customtabs.extra.EXIT_ANIMATION_BUNDLE"
        const val SHOW_PAGE_TITLE = 1
    }
}
