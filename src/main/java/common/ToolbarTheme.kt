package common

/**
 * Colours of the home screen's bars: the search bar's [accentColor], [textColor] and
 * [hintTextColor], and the fade mask ([colors] at [stops]) at the bottom of the home list.
 */
class ToolbarTheme(
    val colors: IntArray,
    val stops: FloatArray,
    private val accentColor: Int,
    private val textColor: Int,
    private val hintTextColor: Int
) {
    fun accentColor(): Int = accentColor
    fun textColor(): Int = textColor
    fun hintTextColor(): Int = hintTextColor
}
