package app

import android.graphics.Path
import androidx.core.graphics.PathParser

/**
 * Turns SVG path data (the icon shape strings, drawn in a 0..100 box) into a Path.
 */
object ShapePathParser {
    fun parse(pathData: String): Path = PathParser.createPathFromPathData(pathData)
}
