package app

/** The holder of a row that shows a widget preview. */
typealias Message = common.BaseWidgetPreview
