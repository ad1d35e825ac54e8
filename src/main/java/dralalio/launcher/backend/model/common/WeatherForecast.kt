/*
 * Serializable forecast with a required current reading; when minutely, hourly or daily are
 * missing from the input, they decode as empty lists.
 */
package dralalio.launcher.backend.model.common

import kotlinx.serialization.Serializable

@Serializable
class WeatherForecast(
    val current: CurrentWeatherDataPoint,
    val minutely: List<MinutelyWeatherDataPoint> = emptyList(),
    val hourly: List<HourlyWeatherDataPoint> = emptyList(),
    val daily: List<DailyWeatherDataPoint> = emptyList()
)
