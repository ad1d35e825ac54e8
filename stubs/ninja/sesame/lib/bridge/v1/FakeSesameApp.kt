// Part of the Sesame bridge stand-in: the state of the Sesame app (ninja.sesame.app.edge), a host
// program this build cannot hold. It starts with no shortcuts and the integration off; only a
// test's own call adds shortcuts.
package ninja.sesame.lib.bridge.v1

object FakeSesameApp {
    private val shortcuts = mutableListOf<SesameShortcut>()

    /** Whether the user allowed the integration (setIntegrationState). */
    @Volatile
    var integrationEnabled = false

    /** Test use: the Sesame app knows [shortcut]. */
    @JvmStatic
    @Synchronized
    fun addShortcut(shortcut: SesameShortcut) {
        shortcuts += shortcut
    }

    @JvmStatic
    @Synchronized
    fun shortcuts(): List<SesameShortcut> = shortcuts.toList()

    @JvmStatic
    @Synchronized
    fun reset() {
        shortcuts.clear()
        integrationEnabled = false
    }
}
