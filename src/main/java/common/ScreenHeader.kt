package common

/** The title shown above a list screen. */
class ScreenHeader(val title: CharSequence)
