package common

import android.graphics.Point
import dralalio.launcher.core.Launcher
import dralalio.launcher.widget.HomeWidget

/** Lets the user put a newly added widget in its place, starting at a point of the screen. */
object WidgetPlacementScreen {
    fun launch(launcher: Launcher, position: Point, widget: HomeWidget) {
        launcher.home.widgetSelection.startPlacement(widget, position)
    }
}
