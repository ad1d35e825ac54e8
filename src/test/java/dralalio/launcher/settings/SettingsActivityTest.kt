package dralalio.launcher.settings

import android.view.View
import android.view.ViewGroup
import android.widget.Switch
import dralalio.launcher.R
import dralalio.launcher.purchase.TestHub
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** The settings screen: a page of switches over the preferences; back leaves it. */
@RunWith(RobolectricTestRunner::class)
class SettingsActivityTest {
    @After
    fun tearDown() = TestHub.shutdown()

    private fun switches(view: View): List<Switch> = when (view) {
        is Switch -> listOf(view)
        is ViewGroup -> (0 until view.childCount).flatMap { switches(view.getChildAt(it)) }
        else -> emptyList()
    }

    @Test
    fun aSwitchWritesItsPreferenceAndBackFinishes() {
        val hub = TestHub.create(mapOf())
        hub.preferences.edit().putBoolean("dralalio.launcher.key.HOME_SEARCH", true).commit()
        val activity = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
        val shown = switches(activity.findViewById(R.id.dialog_root_view))
        assertEquals(listOf(false, true, false, false, false), shown.map { it.isChecked })

        shown[3].performClick()
        assertTrue(hub.preferences.getBoolean("dralalio.launcher.key.CALENDAR_OPEN_DIRECTLY", false))
        activity.onBackPressed()
        assertTrue(activity.isFinishing)
    }
}
