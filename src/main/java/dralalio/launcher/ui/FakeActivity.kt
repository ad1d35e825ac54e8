package dralalio.launcher.ui

import android.app.Activity
import android.os.Bundle

/**
 * Disabled home activity. Enabling it for a moment changes the set of home handlers, which makes
 * the system ask for (or re-resolve) the default home; it closes itself at once.
 */
class FakeActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        finish()
    }
}
