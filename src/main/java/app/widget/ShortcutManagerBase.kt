package app.widget

/**
 * Follows the items of the cohorts [cohortIds]: reconcileShortcutsOf gets the cohort's list before
 * and after a change and what was added and removed.
 */
abstract class ShortcutManagerBase(val cohortIds: Array<Int>) {

    fun follows(cohortId: Int): Boolean = cohortId in cohortIds

    abstract fun onItemAdded(cohortId: Int, item: ShortcutInfo2)

    abstract fun onItemRemoved(cohortId: Int, item: ShortcutInfo2)

    abstract fun reconcileShortcuts(onAdded: List<ShortcutInfo2>, onRemoved: List<ShortcutInfo2>, ignore: List<ShortcutInfo2>)

    abstract fun reconcileShortcutsOf(
        cohortId: Int,
        before: List<ShortcutInfo2>,
        after: List<ShortcutInfo2>,
        added: Collection<ShortcutInfo2>,
        removed: Collection<ShortcutInfo2>
    )
}
