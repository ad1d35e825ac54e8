/*
 * Registers one package broadcast receiver on the application context when it is built. It passes
 * each install, change or removal on to the observers whose package name matches. addObserver
 * gives an observer a back-reference to this host, and isInstalled needs that reference to reach a
 * package manager. Once removeObserver clears the reference, isInstalled reports false.
 */
package common

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager

/**
 * Watches packages: an [Observer] hears [Observer.onResume] when its package is installed,
 * updated or enabled, and [Observer.onPause] when it is removed or disabled.
 */
class LifecycleHost(context: Context) {
    /**
     * Uses the given context itself when it has no application context.
     */
    private val appContext = context.applicationContext ?: context
    private val observers = ArrayList<Observer>()

    open class Observer(val packageName: String) {
        internal var host: LifecycleHost? = null

        /** Whether the package is installed and enabled for this user. */
        val isInstalled: Boolean
            get() {
                // If the observer is not attached to a host, the package manager is not queried
                // and the result is false.
                val pm = host?.appContext?.packageManager ?: return false
                return try {
                    // A package that is installed but disabled gives false. A package that is
                    // missing throws NameNotFoundException, which is also mapped to false.
                    pm.getApplicationInfo(packageName, 0).enabled
                } catch (e: PackageManager.NameNotFoundException) {
                    false
                }
            }

        open fun onResume() {}

        open fun onPause() {}
    }

    private val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // Package broadcasts carry a package: URI, and its scheme-specific part is the package
            // name.
            val packageName = intent.data?.schemeSpecificPart ?: return
            val replacing = intent.getBooleanExtra(Intent.EXTRA_REPLACING, false)
            // The list is copied so that a callback may add or remove observers while the loop
            // runs.
            for (observer in ArrayList(observers)) {
                if (observer.packageName != packageName) continue
                when (intent.action) {
                    Intent.ACTION_PACKAGE_ADDED, Intent.ACTION_PACKAGE_CHANGED -> observer.onResume()
                    // During an update the system sends REMOVED with EXTRA_REPLACING set, followed
                    // by ADDED. Skipping the replacing removal means an update produces only
                    // onResume.
                    Intent.ACTION_PACKAGE_REMOVED -> if (!replacing) observer.onPause()
                }
            }
        }
    }

    init {
        val filter = IntentFilter().apply {
            addAction(Intent.ACTION_PACKAGE_ADDED)
            addAction(Intent.ACTION_PACKAGE_CHANGED)
            addAction(Intent.ACTION_PACKAGE_REMOVED)
            // The filter needs the package scheme because these broadcasts carry package URIs;
            // without it, no broadcast would match.
            addDataScheme("package")
        }
        appContext.registerReceiver(receiver, filter)
    }

    fun addObserver(observer: Observer) {
        observer.host = this
        observers.add(observer)
    }

    fun removeObserver(observer: Observer) {
        observers.remove(observer)
        observer.host = null
    }
}
