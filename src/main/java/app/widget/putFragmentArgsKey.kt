package app.widget

import android.content.Intent
import android.os.Bundle

/**
 * Asks the Settings app to highlight the entry with this key, both as a direct extra and inside
 * the show_fragment_args bundle.
 */
fun Intent.putFragmentArgsKey(key: String): Intent {
    putExtra(":settings:fragment_args_key", key)
    val bundle = Bundle()
    bundle.putString(":settings:fragment_args_key", key)
    putExtra(":settings:show_fragment_args", bundle)
    return this
}
