package dralalio.launcher.widget

/**
 * Watches the installed widget providers.
 */
object WidgetProviderObserver {
    /** Told when a provider was added, removed or changed. */
    interface ProvidersChangedListener {
        fun onProvidersChanged()
    }
}
