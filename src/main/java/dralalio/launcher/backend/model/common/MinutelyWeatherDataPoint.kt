package dralalio.launcher.backend.model.common

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** Precipitation in one minute of the next hour. */
@Serializable
data class MinutelyWeatherDataPoint(
    @SerialName("dt") val timestamp: Long,
    val precipitation: Float = 0f,
) {
    /** "dt" is in seconds. */
    val timestampMillis: Long
        get() = timestamp * 1000
}
