package app.widget

/** The title of a list screen, under the name the preview screens use. */
typealias ShortcutHeaderItem = common.ScreenHeader
