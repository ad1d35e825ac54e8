package base

import app.IconReloader
import dralalio.launcher.core.LauncherContext

/** Redraws the stored icons the target names; the work starts when the resetter is made. */
class IconResetter(host: LauncherContext, target: Target) {
    enum class Target {
        /** The app icons. */
        APP_ICONS,

        /** Every stored property of the apps: icons, colours, labels. */
        APP_ALL_PROPERTIES,

        /** Every stored icon: apps, shortcuts and custom icons. */
        ALL_ICONS
    }

    init {
        IconReloader(host, IconReloader.Target.valueOf(target.name), true).load()
    }
}
