package common

/** State of the home screen that outlives its activity. */
class HomeScreenState {
    val widgetSelection = WidgetSelection()
}
