/*
 * Checks LinkHelper's three ways of opening a link. Each one is observed as the application's next
 * started activity in Robolectric: a plain VIEW intent with NEW_TASK, a custom tab, and a
 * clickable learn-more span appended to existing text.
 */
package dralalio.launcher.util

import android.content.Intent
import android.net.Uri
import android.text.SpannableStringBuilder
import dralalio.launcher.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Links open in a browser of the user's choice, in a tab, or from a "learn more" span. */
@RunWith(RobolectricTestRunner::class)
class LinkHelperTest {
    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun aLinkOpensAsANewTaskView() {
        LinkHelper.openUrl(app, "https://help.example/a")
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals(Uri.parse("https://help.example/a"), intent.data)
        // NEW_TASK is required because the start comes from the application context, not from an
        // activity.
        assertTrue(intent.flags and Intent.FLAG_ACTIVITY_NEW_TASK != 0)
    }

    @Test
    fun aCustomTabOpensTheLink() {
        LinkHelper.openCustomTab(app, "https://help.example/b")
        assertEquals(Uri.parse("https://help.example/b"), shadowOf(app).nextStartedActivity.data)
    }

    @Test
    fun theLearnMoreSpanOpensItsLink() {
        val text = SpannableStringBuilder("Text. ")
        LinkHelper.appendLearnMoreLink(app, text, "https://help.example/c")
        assertTrue(text.endsWith(app.getText(R.string.button_learn_more)))
        val span = text.getSpans(0, text.length, android.text.style.ClickableSpan::class.java).single()
        // The span starts at offset 6, the length of "Text. ", so it covers only the appended
        // label.
        assertEquals(6, text.getSpanStart(span))
        // Clicking the span with any view opens the link that was given to appendLearnMoreLink.
        span.onClick(android.view.View(app))
        assertEquals(Uri.parse("https://help.example/c"), shadowOf(app).nextStartedActivity.data)
    }
}
