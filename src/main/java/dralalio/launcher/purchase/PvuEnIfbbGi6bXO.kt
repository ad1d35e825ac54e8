package dralalio.launcher.purchase

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers

/** The dispatcher for database work. */
@Suppress("FunctionName")
fun Dispatchers.PvuEnIfbbGi6bXO(): CoroutineDispatcher = Dispatchers.IO
