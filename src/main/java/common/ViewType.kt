package common

/** The kinds of row the launcher's home list shows. */
enum class ViewType {
    NOTIFICATION,
}
