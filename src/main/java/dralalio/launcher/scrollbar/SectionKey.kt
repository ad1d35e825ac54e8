package dralalio.launcher.scrollbar

/**
 * Key of one section of a list and of the fast-scroll bar. Keys order by their [SectionGroup]
 * first; subclasses order keys of the same group.
 */
open class SectionKey(private val group: SectionGroup) : Comparable<SectionKey> {

    fun kind(): SectionGroup = group

    override fun compareTo(other: SectionKey): Int = group.compareTo(other.group)

    open fun asLong(): Long = group.ordinal.toLong() shl 32

    open fun label(): CharSequence = ""

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other == null || other.javaClass != javaClass) return false
        return group == (other as SectionKey).group
    }

    override fun hashCode(): Int = group.hashCode()

    override fun toString(): String = "${javaClass.simpleName}(${group.name}, ${label()})"

    companion object {
        /** Key of items that belong to no section. */
        fun empty(): SectionKey = PlaceholderSection.INSTANCE

        fun create(): SectionKey = empty()

        fun createDefault(): SectionKey = empty()

        fun defaultPosition(): SectionKey = empty()

        fun defaultSectionStyle(): SectionKey = empty()
    }
}
