package dralalio.launcher.dialog

/** Which kind of screen hosts a dialog; a model is shown only by hosts of its type. */
enum class DialogType {
    HOME,
    SETTINGS,
    NONE
}
