package app.widget

/** A launchable app (label, component, user), under the name the shortcut manager uses. */
typealias AppEntry = dralalio.launcher.ui.AppEntry
