package dralalio.launcher.widget

import dralalio.launcher.savesystem.Database

/** The stored widgets of the launcher database. */
val Database.widgetStore: WidgetDao get() = widgetDao
