package common

/** The round icon of a hosted widget: the widget glyph on a coloured circle. */
typealias WidgetIconDrawable = ColoredIconDrawable
