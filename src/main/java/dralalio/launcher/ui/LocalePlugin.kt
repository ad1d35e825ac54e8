package dralalio.launcher.ui

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import dralalio.launcher.R

/**
 * Locale/Tasker plug-in: when a host asks for a new setting, the home activity answers with the
 * setting "open the home screen".
 */
class LocalePlugin(private val fabGestures: FabGestures) {
    fun attach(activity: Activity) {
        val result = Intent()
            .putExtra(EXTRA_BUNDLE, Bundle())
            .putExtra(EXTRA_BLURB, activity.getString(R.string.locale_plugin_blurb))
        activity.setResult(Activity.RESULT_OK, result)
        // The host receives the answer once the activity finishes.
        fabGestures.requestClose("locale plugin answered")
    }

    companion object {
        const val EXTRA_BUNDLE = "com.twofortyfouram.locale.intent.extra.BUNDLE"
        const val EXTRA_BLURB = "com.twofortyfouram.locale.intent.extra.BLURB"
    }
}
