package dralalio.launcher.backend.model.common

import java.util.Locale

/** Countries that give temperatures in Fahrenheit. */
private val fahrenheitCountries = setOf("US", "LR", "MM", "BS", "BZ", "KY", "PW")

/**
 * Converts a temperature from the server, in degrees Celsius, to the unit of the user's locale:
 * Fahrenheit in the countries that use it, Celsius elsewhere.
 */
fun convertTemperature(celsius: Float): Float =
    if (Locale.getDefault().country in fahrenheitCountries) celsius * 9f / 5f + 32f else celsius
