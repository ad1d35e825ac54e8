/*
 * Holds one hourly weather entry decoded with kotlinx.serialization, and derives converted
 * temperatures, the leading condition and a millisecond time from the raw fields.
 */
package dralalio.launcher.backend.model.common

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
public data class HourlyWeatherDataPoint(
    @SerialName("dt") val timestamp: Long,
    @SerialName("temp") val temperature: Float,
    @SerialName("feels_like") val feelsLike: Float,
    @SerialName("pop") val precipitationProbability: Float = 0f,
    val weather: List<WeatherCondition> = emptyList(),
) {
    // Converted values are computed once, on first access
    public val temperatureValue: Float by lazy(LazyThreadSafetyMode.NONE) { convertTemperature(temperature) }

    public val feelsLikeValue: Float by lazy(LazyThreadSafetyMode.NONE) { convertTemperature(feelsLike) }

    /**
     * Needs a non-empty weather list, since first() throws on the empty default.
     */
    public val primaryWeather: WeatherCondition
        get() = weather.first()

    /**
     * Scales seconds to milliseconds, e.g. 1_000 becomes 1_000_000.
     */
    public val timestampMillis: Long
        get() = timestamp * 1_000L
}
