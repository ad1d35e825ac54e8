package app.widget

import dralalio.launcher.ui.AppEntry

/** Where a shortcut is pinned: under an app entry, or on its own when null. */
typealias PinTarget = AppEntry?
