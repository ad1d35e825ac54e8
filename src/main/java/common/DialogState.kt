package common

/** State of the settings dialog, as reported on the home events. */
enum class DialogState {
    OPEN,
    CLOSED
}
