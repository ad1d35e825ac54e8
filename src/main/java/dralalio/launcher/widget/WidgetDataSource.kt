package dralalio.launcher.widget

/**
 * Where the stored widgets live (database.widgetStore).
 */
interface WidgetDataSource {
    fun insert(widget: Widget)

    /** The id of the row stored under [key], or null when there is none. */
    fun getIdFor(key: Int): Int?
}
