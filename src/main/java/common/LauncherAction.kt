package common

/** Places the launcher can be sent to from a list screen. */
enum class LauncherAction {
    LAUNCH_SETTINGS,
}
