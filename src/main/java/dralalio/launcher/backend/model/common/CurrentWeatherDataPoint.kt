/*
 * Holds a deserialized current-weather reading, exposing its seconds timestamp in milliseconds and
 * its temperatures converted once on first read, and turns into an hourly point when given a
 * precipitation probability.
 */
package dralalio.launcher.backend.model.common

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class CurrentWeatherDataPoint(
	@SerialName("dt") val timestamp: Long,
	@SerialName("temp") val temperature: Float,
	@SerialName("feels_like") val feelsLike: Float,
	val weather: List<WeatherCondition> = emptyList(),
) {
	/**
	 * Seconds to milliseconds, e.g. 1700000000 becomes 1700000000000.
	 */
	val timestampMillis = timestamp * 1000

	val temperatureLazy by lazy(mode = LazyThreadSafetyMode.NONE) {
		convertTemperature(temperature)
	}

	val feelsLikeLazy by lazy(mode = LazyThreadSafetyMode.NONE) {
		convertTemperature(feelsLike)
	}

	fun toHourly(precipitationProbability: Float) = HourlyWeatherDataPoint(
		timestamp, temperature, feelsLike, precipitationProbability, weather
	)
}
