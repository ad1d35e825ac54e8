package dralalio.launcher.widget

/**
 * The part of a hosted widget that the fill-screen option changes: 0 keeps the side margins, 1
 * fills the screen width.
 */
interface WidgetConfig {
    var alignment: Int
}
