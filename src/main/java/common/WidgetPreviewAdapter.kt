package common

import dralalio.launcher.core.Launcher
import java.util.Locale

/** Turns app labels into the titles the widget picker sorts and indexes by. */
class WidgetPreviewAdapter(launcher: Launcher) {
    val locale: Locale = launcher.dbAccess.getLocale()
}
