package dralalio.launcher.core

/** A component that lives as long as the hub and is shut down with it. */
interface ScopedComponent {
    fun shutdown() {}
}
