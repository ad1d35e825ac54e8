/*
 * attach sets the floating button's search icon and spoken description; update recolours it from a
 * toolbar theme, with the accent tinting the background and the text colour tinting the icon, and
 * each call replaces both tints.
 */
package dralalio.launcher.ui

import android.app.Activity
import android.content.res.ColorStateList
import com.google.android.material.floatingactionbutton.FloatingActionButton
import common.ToolbarTheme
import dralalio.launcher.R

/** Dresses the home screen's floating button. */
class FabController {
    fun attach(activity: Activity, fab: FloatingActionButton) {
        fab.setImageResource(R.drawable.ic_search_24dp)
        fab.contentDescription = activity.getString(R.string.home_search_hint)
    }

    fun update(fab: FloatingActionButton, theme: ToolbarTheme) {
        fab.backgroundTintList = ColorStateList.valueOf(theme.accentColor())
        fab.imageTintList = ColorStateList.valueOf(theme.textColor())
    }
}
