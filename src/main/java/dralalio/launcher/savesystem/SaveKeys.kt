package dralalio.launcher.savesystem

/** Preference keys shared by several parts. */
object SaveKeys {
    /** Whether the scrollbar bundles characters into groups. */
    fun characterBundlingKey(): String = "dralalio.launcher.key.CHARACTER_BUNDLING"
}
