package common

import android.content.Context
import android.widget.Toast
import dralalio.launcher.R

/** Tells the user that no widgets can be added right now (safe mode, or none installed). */
object WidgetsUnavailableNotice {
    fun show(context: Context) {
        Toast.makeText(context, R.string.widgets_unavailable, Toast.LENGTH_SHORT).show()
    }
}
