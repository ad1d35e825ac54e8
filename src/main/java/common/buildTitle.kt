package common

/** [label] trimmed, starting with a capital letter in the adapter's locale. */
fun WidgetPreviewAdapter.buildTitle(label: CharSequence): String =
        label.toString().trim().replaceFirstChar { if (it.isLowerCase()) it.titlecase(locale) else it.toString() }
