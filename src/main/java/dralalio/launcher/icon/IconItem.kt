package dralalio.launcher.icon

/** One drawable of a pack's catalogue. */
class IconItem(val data: IconPackData, drawableId: Int) {
    val id: Int = drawableId

    /** The drawable's resource name, e.g. "ic_camera"; empty when the pack does not name it. */
    val label: String by lazy {
        try {
            data.resources.getResourceEntryName(id)
        } catch (e: Exception) {
            ""
        }
    }
}
