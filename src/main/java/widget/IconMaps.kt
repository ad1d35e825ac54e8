package widget

object IconMaps {
    /**
     * Component-to-drawable map of a pack that draws every icon itself: it maps nothing.
     */
    fun componentIcons(): Map<String, String> = emptyMap()
}
