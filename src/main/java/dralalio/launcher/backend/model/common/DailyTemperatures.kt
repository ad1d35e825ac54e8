package dralalio.launcher.backend.model.common

import kotlinx.serialization.Serializable

/** The temperatures of one day, in degrees Celsius as the server sends them. */
@Serializable
data class DailyTemperatures(
    val day: Float,
    val min: Float,
    val max: Float,
    val night: Float = day,
    val eve: Float = day,
    val morn: Float = day,
) {
    /** The same temperatures in the user's unit, see [convertTemperature]. */
    fun converted(): DailyTemperatures = DailyTemperatures(
        convertTemperature(day),
        convertTemperature(min),
        convertTemperature(max),
        convertTemperature(night),
        convertTemperature(eve),
        convertTemperature(morn),
    )
}
