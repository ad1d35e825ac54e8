/*
 * Holds one custom icon record, plus a nested upload form and a byte-and-colour payload. The body
 * fields data and iconColor are left out of equals, hashCode and copy.
 */
package dralalio.launcher.icon

import app.widget.IconInfo

data class CustomIconEntity(
    val infoId: IconInfo?,
    val flags: Int,
    val iconIPPN: String?,
    val iconResourceName: String?,
    val launcherIPPN: String?,
    val suggestionIndex: Int,
    val version: Int
) {
    var data: ByteArray? = null
    var iconColor: Int = 0

    data class Uploadable(
        val itemId: Int,
        val iconIPPN: String?,
        val iconResourceName: String?,
        val launcherIPPN: String?
    )

    class IconPayload(val bytes: ByteArray?, val color: Int)
}
