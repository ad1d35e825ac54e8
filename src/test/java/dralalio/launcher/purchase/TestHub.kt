package dralalio.launcher.purchase

import android.content.Context
import android.os.Looper
import com.android.billingclient.api.FakeBillingService
import dralalio.launcher.core.LauncherApplication
import dralalio.launcher.core.LauncherContext
import java.util.Base64
import kotlinx.coroutines.Job
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * Test fixture: a fresh hub for the test's own Application (the hub is a process-wide singleton,
 * which would otherwise leak from one test into the next), with every server URL on loopback.
 */
object TestHub {
    fun create(saved: Map<String, Any> = emptyMap()): LauncherContext {
        val context = RuntimeEnvironment.getApplication()
        val values = context.getSharedPreferences("save_system", Context.MODE_PRIVATE).edit()
        // Nothing may leave the machine: port 1 on loopback refuses at once.
        for (key in listOf("login_url", "purchase_info_url", "stream_url", "icon_upload_url")) values.putString(key, "http://127.0.0.1:1/")
        saved.forEach { (key, value) -> if (value is Boolean) values.putBoolean(key, value) else values.putString(key, value.toString()) }
        values.commit()
        // A hub still running (one this test made before) would share the database and billing with the new one.
        shutdown()
        return LauncherApplication.getOrCreateInstance(context)
    }

    /** Shuts the running hub down; the next getOrCreateInstance builds a new one instead of handing it out. */
    fun shutdown() {
        (field("instance").get(null) as LauncherContext?)?.shutdown()
        forgetHub()
        FakeBillingService.reset()
    }

    private fun field(name: String) = LauncherApplication::class.java.getDeclaredField(name).apply { isAccessible = true }

    private fun forgetHub() {
        for ((name, value) in listOf("instance" to null, "component" to null, "initialized" to false)) field(name).set(null, value)
    }

    /** Runs the main looper until [done] holds, at most ~5 s. */
    fun idleUntil(done: () -> Boolean): Boolean {
        repeat(100) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return true
            Thread.sleep(50)
        }
        return false
    }

    /** Runs the main looper until none of [hub]'s own coroutines (a sync, a verification) is still running. */
    fun idleUntilQuiet(hub: LauncherContext) = idleUntil { hub.coroutineContext[Job]!!.children.none { it.isActive } }

    /** Lets pending work run for about half a second. */
    fun settle() = repeat(10) {
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(50)
    }

    /** An unsigned token with the claims the evaluator reads; valid for an hour. */
    fun jwt(sku: String, purchaseToken: String, now: Long = System.currentTimeMillis() / 1000): String {
        val enc = Base64.getUrlEncoder().withoutPadding()
        val header = enc.encodeToString("""{"alg":"none","typ":"JWT"}""".toByteArray())
        val body = """{"sku":"$sku","purchaseToken":"$purchaseToken","iat":${now - 60},"exp":${now + 3600}}"""
        return "$header.${enc.encodeToString(body.toByteArray())}.c2ln"
    }
}

