package dralalio.launcher.ui

/** A list item that names the layout of its row. */
interface HomeListRow {
    val layoutRes: Int
}
