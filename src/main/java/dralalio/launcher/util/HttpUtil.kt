/*
 * Parses the UTF-8 JSON media type once and returns that same instance each time.
 */
package dralalio.launcher.util

import okhttp3.MediaType
import okhttp3.MediaType.Companion.toMediaType

object HttpUtil {
    private val jsonMediaType = "application/json; charset=utf-8".toMediaType()

    fun jsonMediaType(): MediaType = jsonMediaType
}
