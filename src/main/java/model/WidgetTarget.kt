package model

/** The stored item a new widget should replace, by its id. */
class WidgetTarget(val id: Int)
