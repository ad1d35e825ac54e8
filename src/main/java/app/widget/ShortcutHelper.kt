package app.widget

import dralalio.launcher.core.AppCore
import java.text.Normalizer

/**
 * Naming of stored items.
 */
class ShortcutHelper(private val core: AppCore) {

    /**
     * The name an item is stored and searched under: [label] without accents, in lower case of
     * the user's language, with runs of blanks made one space.
     */
    fun allocateName(label: String): String {
        val decomposed = Normalizer.normalize(label, Normalizer.Form.NFD)
        val withoutMarks = decomposed.replace(Regex("\\p{Mn}+"), "")
        return withoutMarks.trim().replace(Regex("\\s+"), " ").lowercase(core.dbAccess.getLocale())
    }
}
