package dralalio.launcher.icon

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers

/** The dispatcher the icon code loads package data on, off the main thread. */
@Suppress("FunctionName")
fun Dispatchers.PvuEnIfbbGi6bXO(): CoroutineDispatcher = Dispatchers.IO
