package common

/** An app of the home list under the name the dialogs give it. */
typealias AppEntry = dralalio.launcher.ui.AppEntry
