package common

/**
 * A database observer that is told only about the item codes it names; with no codes it is told
 * about nothing.
 */
abstract class ObserverBase(private val codes: Array<Int>) : DbObserver.Observer {
    final override fun onChange(code: Long, change: Int) {
        if (codes.contains(code.toInt())) {
            onItemChanged(code, change)
        }
    }

    /** Called for a change of one of the named item codes. */
    protected open fun onItemChanged(code: Long, change: Int) = Unit
}
