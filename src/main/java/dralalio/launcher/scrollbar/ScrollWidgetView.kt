package dralalio.launcher.scrollbar

/**
 * Key of one section of a list and of the fast-scroll bar. Keys order by their [MessageGroup]
 * first; subclasses order keys of the same group.
 */
open class ScrollWidgetView(private val group: MessageGroup) : Comparable<ScrollWidgetView> {

    fun kind(): MessageGroup = group

    override fun compareTo(other: ScrollWidgetView): Int = group.compareTo(other.group)

    open fun asLong(): Long = group.ordinal.toLong() shl 32

    open fun label(): CharSequence = ""

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other == null || other.javaClass != javaClass) return false
        return group == (other as ScrollWidgetView).group
    }

    override fun hashCode(): Int = group.hashCode()

    override fun toString(): String = "${javaClass.simpleName}(${group.name}, ${label()})"

    companion object {
        /** Key of items that belong to no section. */
        fun empty(): ScrollWidgetView = PlaceholderSection.INSTANCE

        fun create(): ScrollWidgetView = empty()

        fun createDefault(): ScrollWidgetView = empty()

        fun defaultPosition(): ScrollWidgetView = empty()

        fun defaultSectionStyle(): ScrollWidgetView = empty()
    }
}
