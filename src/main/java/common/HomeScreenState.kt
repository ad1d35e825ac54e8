package common

/** State of the home screen that outlives its activity. */
class HomeScreenState {
    val widgetSelection = WidgetSelection()

    /** The widgets of the home list, top first. */
    var widgets: List<dralalio.launcher.widget.HomeWidget> = emptyList()
}
