package app.widget

/** What a gesture asks of the status bar. */
enum class SystemBarAction {
    HIDE_STATUS_BAR,
    PEEK_STATUS_BAR
}
