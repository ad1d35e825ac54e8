package app.widget

import android.os.StrictMode

/** The VM checks of the debug StrictMode policy. */
object VmPolicyHelper {
    fun configure(builder: StrictMode.VmPolicy.Builder) {
        builder.detectLeakedSqlLiteObjects()
            .detectLeakedClosableObjects()
            .detectLeakedRegistrationObjects()
            .detectActivityLeaks()
            .detectFileUriExposure()
    }
}
