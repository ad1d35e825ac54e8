/*
 * Serializable envelope that pairs a forecast with a timestamp and a provider name.
 */
package dralalio.launcher.backend.model.common

import kotlinx.serialization.Serializable

@Serializable
data class WeatherResponse(
    val timestamp: Long,
    val provider: String,
    val forecast: WeatherForecast,
)
