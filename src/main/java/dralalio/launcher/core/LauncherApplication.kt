/*
 * Builds one shared LauncherContext on demand and holds it for the process, and sets up debug
 * checks when the app is debuggable. onCreate records the debuggable flag, then creates the
 * AppComponent; the first getOrCreateInstance call turns that component into the context and drops
 * it. onTerminate resets all state.
 */
package dralalio.launcher.core

import android.app.Application
import android.content.Context
import android.content.pm.ApplicationInfo
import android.os.StrictMode
import app.widget.DebugHooks
import app.widget.VmPolicyHelper

public class LauncherApplication : Application() {

    companion object {

        /**
         * Volatile so the unlocked first read in getOrCreateInstance sees a context published by
         * another thread.
         */
        @Volatile
        private var instance: LauncherContext? = null

        var debuggable: Boolean = false
            private set

        private var component: AppComponent? = null

        private var initialized: Boolean = false

        fun getOrCreateInstance(context: Context): LauncherContext =
            instance ?: synchronized(this) {
                instance ?: run {
                    // Creates the component only if onCreate has not, so the component!! read that
                    // follows has a value.
                    initialize(context)
                    // The component is used once to create the context and then dropped
                    component!!.createContext().also {
                        instance = it
                        component = null
                    }
                }
            }

        fun get(context: Context): LauncherContext = getOrCreateInstance(context)

        fun initialize(context: Context) {
            synchronized(this) {
                // Runs once until onTerminate clears the flag, so repeated calls keep the first
                // component.
                if (!initialized) {
                    require(component == null) { "Failed requirement." }
                    component = AppComponent(context)
                    initialized = true
                    return
                }
            }
        }
    }

    override fun onCreate() {
        super.onCreate()

        checkDebuggable()
        initialize(this)
    }

    private fun checkDebuggable() {
        // A non-zero result of masking with FLAG_DEBUGGABLE means the flag is set.
        debuggable = applicationInfo.let { it.flags and ApplicationInfo.FLAG_DEBUGGABLE != 0 }
        if (!debuggable) {
            return
        }
        DebugHooks.install(DebugHooks.DefaultHook())
        initStrictMode()
    }

    private fun initStrictMode() {
        // Reports every detected thread violation by log and dialog, but allows disk reads and
        // writes.
        StrictMode.setThreadPolicy(StrictMode.ThreadPolicy.Builder()
            .detectAll()
            .permitDiskReads()
            .permitDiskWrites()
            .penaltyLog()
            .penaltyDialog()
            .build()
        )
        StrictMode.setVmPolicy(StrictMode.VmPolicy.Builder().apply {
            VmPolicyHelper.configure(this)
        }.penaltyLog().build())
    }

    override fun onTerminate() {
        super.onTerminate()

        instance?.shutdown()
        instance = null
        component = null
        initialized = false
    }
}
