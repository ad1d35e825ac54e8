/*
 * Font option backed by an optional file. Equality and hashing use only the file, so two options
 * with a null file are equal and both hash to 0.
 */
package dralalio.launcher.text

import java.io.File

class FontFileOption(
    val file: File?
) : FontTile() {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is FontFileOption) return false
        return file == other.file
    }

    override fun hashCode(): Int {
        return file?.hashCode() ?: 0
    }

    override fun toString(): String {
        return "FontFileOption(file=$file)"
    }
}
