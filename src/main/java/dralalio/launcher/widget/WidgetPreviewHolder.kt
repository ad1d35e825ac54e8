package dralalio.launcher.widget

/** The holder of an app's row in the widget picker. */
typealias WidgetPreviewHolder = PrimaryWidgetPreview
