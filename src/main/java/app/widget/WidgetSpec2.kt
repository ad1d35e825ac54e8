package app.widget

/** The item a view holder is made for. */
typealias WidgetSpec2 = BaseItem
