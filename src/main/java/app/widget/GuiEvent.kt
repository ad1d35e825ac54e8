package app.widget

/** Navigation requests from a screen to the launcher. */
enum class GuiEvent {
    LAUNCH_SETTINGS
}
