package base

import app.IconReloader
import dralalio.launcher.core.LauncherContext

/** Redraws the stored app icons; the work starts when the resetter is made. */
class IconResetter(host: LauncherContext, target: Target) {
    enum class Target {
        /** The app icons. */
        APP_ICONS,

        /** The app icons and what is derived from them (their colours). */
        APP_ALL_PROPERTIES,

        /** Every stored icon. */
        ALL_ICONS
    }

    init {
        IconReloader(host, IconReloader.Target.ALL_ICONS, target == Target.ALL_ICONS).load()
    }
}
