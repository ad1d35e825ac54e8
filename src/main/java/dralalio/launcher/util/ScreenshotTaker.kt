package dralalio.launcher.util

/** The screenshot tool under the name the secret commands give it. */
typealias ScreenshotTaker = ScreenshotSaver
