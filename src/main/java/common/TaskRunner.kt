package common

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/** Runs the launcher's deferred UI tasks (e.g. screens that open themselves) on the main thread. */
class TaskRunner(private val scope: CoroutineScope) {
    fun interface Task {
        suspend fun run()
    }

    /** Runs [task] on the main thread; [immediate] starts it at once when already there. */
    fun post(task: Task, immediate: Boolean) {
        scope.launch(if (immediate) Dispatchers.Main.immediate else Dispatchers.Main) { task.run() }
    }
}
