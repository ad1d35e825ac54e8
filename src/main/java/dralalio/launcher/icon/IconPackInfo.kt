/*
 * Names an icon pack by package and label, both nullable, with a pro-only flag that defaults to
 * false.
 */
package dralalio.launcher.icon

data class IconPackInfo(
    val packageName: String?,
    val label: String?,
    val isProOnly: Boolean = false)
