package app.widget

/**
 * Screens of the home activity. The search bar dispatches its text by ordinal (SEARCH is 4,
 * CUSTOM_ICONS_SEARCH is 9), so the order is fixed.
 */
enum class ScreenType {
    HOME,
    APP_LIST,
    FOLDER,
    SETTINGS,
    SEARCH,
    SHORTCUT_PREVIEW,
    WIDGET_PREVIEW_PRIMARY,
    WIDGET_PREVIEW_SECONDARY,
    ICON_PACK_PREVIEW,
    CUSTOM_ICONS_SEARCH
}
