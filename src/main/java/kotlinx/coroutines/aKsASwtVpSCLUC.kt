package kotlinx.coroutines

/** Dispatchers under the names the launcher code uses. */
object aKsASwtVpSCLUC {
    /** The dispatcher for blocking database and package-manager work. */
    fun PvuEnIfbbGi6bXO(): CoroutineDispatcher = Dispatchers.IO

    /** The dispatcher for CPU work such as building item lists. */
    fun CfdVbGy7FySj7oAHk3Bgn(): CoroutineDispatcher = Dispatchers.Default
}
