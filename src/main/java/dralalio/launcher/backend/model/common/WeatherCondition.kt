/*
 * Serializable weather condition holding a numeric id, description text and an icon string.
 */
package dralalio.launcher.backend.model.common

import kotlinx.serialization.Serializable

@Serializable
data class WeatherCondition(
    val id: Int,
    val description: String,
    val icon: String
)
