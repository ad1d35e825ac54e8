/*
 * One day's forecast decoded from JSON keys "dt", "temp", "pop" and "weather". Sunrise, sunset,
 * precipitation probability and the condition list fall back to defaults when a key is absent.
 */
package dralalio.launcher.backend.model.common

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient

@Serializable
data class DailyWeatherDataPoint(
    @SerialName(
        value = "dt",
    )
    private val timestamp: Long,
    val sunrise: Long = 0,
    val sunset: Long = 0,
    @SerialName(
        value = "temp",
    )
    val temperatures: DailyTemperatures,
    @SerialName(
        value = "pop",
    )
    val precipitationProbability: Float = 0.0f,
    @SerialName(
        value = "weather",
    )
    private val weather: List<WeatherCondition> = emptyList(),
) {
    // "dt" is in seconds
    @Transient
    val timestampMillis: Long = timestamp * 1000
    /**
     * Computed on first read and then reused for this instance; NONE means the initialization is
     * not synchronized across threads.
     */
    @Suppress("MemberVisibilityCanBePrivate")
    val lazyTemperatures by lazy(LazyThreadSafetyMode.NONE) {
        temperatures.converted()
    }
    /**
     * Throws NoSuchElementException when the weather list is empty, including the emptyList
     * default.
     */
    val primaryWeather
        get() = weather.first()
}
