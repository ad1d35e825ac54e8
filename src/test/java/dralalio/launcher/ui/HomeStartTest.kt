/*
 * Robolectric test that starts the home screen with four apps and compares its whole list of rows
 * with a fixed text.
 */
package dralalio.launcher.ui

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class HomeStartTest {

    @Test
    fun homeListShowsTheAppsInLabelOrderUnderTheirLetters() {
        val activity = LauncherStart.startHome(listOf("Maps", "calculator", "Browser", "Camera"))
        // "calculator" comes before "Camera", so the label order ignores case; the notice,
        // favourites and settings rows frame the app sections.
        assertEquals(
            listOf("[notice] Allow notification access", "# ", "[favourites]", "# B", "  Browser", "# C", "  calculator", "  Camera",
                "# M", "  Maps", "# Launcher", "[settings]", "[widgets]"),
            LauncherStart.homeRows(activity))
    }
}
