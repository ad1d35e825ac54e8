/*
 * Exercises LauncherUtil's home helpers against Robolectric's shadow package manager and settings.
 * The helpers either open the home settings or, when that activity is missing, start HOME with
 * FakeActivity enabled for the moment. Others tell whether HOME resolves to this app, open this
 * app's home, vibrate according to the system setting, and look a component up in a
 * secure-settings list. makeAnotherAppTheDefaultHome is top-level and internal, so every test file
 * in the module can call it.
 */
package dralalio.launcher.util

import android.content.ActivityNotFoundException
import android.content.ComponentName
import android.content.ContextWrapper
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager.COMPONENT_ENABLED_STATE_DEFAULT
import android.content.pm.PackageManager.COMPONENT_ENABLED_STATE_DISABLED
import android.content.pm.PackageManager.COMPONENT_ENABLED_STATE_ENABLED
import android.os.Bundle
import android.os.Vibrator
import android.provider.Settings
import dralalio.launcher.ui.FakeActivity
import dralalio.launcher.ui.HomeActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Default-home handling: the home settings, the FakeActivity fallback, the default-home check. */
/** Another home app is installed and this app's home activity is turned off, so HOME resolves to the other. */
internal fun makeAnotherAppTheDefaultHome() {
    val app = RuntimeEnvironment.getApplication()
    val other = ComponentName("other.home", "other.home.Home")
    shadowOf(app.packageManager).apply {
        // The shadow gets both an activity and a MAIN/HOME/DEFAULT filter for the other component,
        // so it can be a HOME match.
        addActivityIfNotPresent(other)
        addIntentFilterForActivity(other, IntentFilter(Intent.ACTION_MAIN).apply {
            addCategory(Intent.CATEGORY_HOME); addCategory(Intent.CATEGORY_DEFAULT)
        })
    }
    app.packageManager.setComponentEnabledSetting(ComponentName(app, HomeActivity::class.java),
        COMPONENT_ENABLED_STATE_DISABLED, 0)
}

@RunWith(RobolectricTestRunner::class)
class LauncherUtilTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * FakeActivity's component, whose enabled state the fallback test checks during and after the
     * call.
     */
    private val fake = ComponentName(app, FakeActivity::class.java)

    @Test
    fun theHomeSettingsOpenWhenTheSystemHasThem() {
        LauncherUtil.openHomeSettings(app, null)
        // Started intents queue in the shadow. The first must be the home-settings action and none
        // may follow, so exactly one activity is started.
        assertEquals(Settings.ACTION_HOME_SETTINGS, shadowOf(app).nextStartedActivity.action)
        assertEquals(null, shadowOf(app).nextStartedActivity)
    }

    @Test
    fun withoutHomeSettingsFakeActivityIsEnabledWhileHomeStarts() {
        val started = mutableListOf<String>()
        // This wrapper throws for the home-settings intent. For every other start it records the
        // action, whether the HOME category is present, and whether FakeActivity is enabled at
        // that moment.
        val context = object : ContextWrapper(app) {
            override fun startActivity(intent: Intent, options: Bundle?) {
                if (intent.action == Settings.ACTION_HOME_SETTINGS) throw ActivityNotFoundException()
                val state = packageManager.getComponentEnabledSetting(fake)
                started += "${intent.action} ${intent.hasCategory(Intent.CATEGORY_HOME)} ${state == COMPONENT_ENABLED_STATE_ENABLED}"
            }
            // The one-argument overload goes through the two-argument one, so starts made through
            // either are recorded.
            override fun startActivity(intent: Intent) = startActivity(intent, null)
        }
        LauncherUtil.openHomeSettings(context, null)
        // Exactly one start happens, MAIN with HOME, while FakeActivity is enabled. Afterwards
        // FakeActivity's state is back to DEFAULT rather than left enabled or disabled.
        assertEquals(listOf("${Intent.ACTION_MAIN} true true"), started)
        assertEquals(COMPONENT_ENABLED_STATE_DEFAULT, app.packageManager.getComponentEnabledSetting(fake))
    }

    @Test
    fun thisAppIsTheDefaultHomeOnlyWhileHomeResolvesToIt() {
        // With no other home app installed, HOME resolves to this app.
        assertTrue(LauncherUtil.isDefaultHome(app))
        makeAnotherAppTheDefaultHome()
        assertFalse(LauncherUtil.isDefaultHome(app))
    }

    @Test
    fun theHomeScreenOpensThisAppsHome() {
        LauncherUtil.openHomeScreen(app)
        val intent = shadowOf(app).nextStartedActivity
        assertTrue(intent.hasCategory(Intent.CATEGORY_HOME))
        // The intent is limited to this app's package, so HOME cannot resolve to another launcher.
        assertEquals(app.packageName, intent.`package`)
    }

    @Test
    fun vibrationFollowsTheSystemSetting() {
        val vibrator = shadowOf(app.getSystemService(Vibrator::class.java))
        vibrator.setHasVibrator(true)
        // A vibrator is present in both cases. vibrate returns false while the setting is 0, and
        // returns true and plays the click effect once the setting is 1.
        Settings.System.putInt(app.contentResolver, "vibrate_on", 0)
        assertFalse(LauncherUtil.vibrate(app))
        Settings.System.putInt(app.contentResolver, "vibrate_on", 1)
        assertTrue(LauncherUtil.vibrate(app))
        assertEquals(android.os.VibrationEffect.EFFECT_CLICK, vibrator.effectId)
    }

    @Test
    fun aServiceIsEnabledWhenTheSecureListNamesIt() {
        val key = "enabled_accessibility_services"
        assertFalse(LauncherUtil.isServiceEnabled(app, FakeActivity::class.java, key))
        // The secure value is a colon-separated list, and FakeActivity's short flattened name
        // comes after an unrelated entry, so it is found past the first entry.
        Settings.Secure.putString(app.contentResolver, key, "a/.B:" + fake.flattenToShortString())
        assertTrue(LauncherUtil.isServiceEnabled(app, FakeActivity::class.java, key))
    }
}
