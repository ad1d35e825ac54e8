package common

import android.content.Intent

/** Reads the extras a Locale/Tasker host puts on its edit-setting intent. */
object FeatureFlagsIntent {
    /** Bundle extra in which the host hands back a setting saved earlier. */
    const val EXTRA_BUNDLE = "com.twofortyfouram.locale.intent.extra.BUNDLE"

    /** True when the host asks to edit a setting saved earlier, false for a new one. */
    fun isEdit(intent: Intent): Boolean = intent.getBundleExtra(EXTRA_BUNDLE) != null
}
