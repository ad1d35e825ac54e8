package dralalio.launcher.purchase.ui

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.recyclerview.widget.RecyclerView
import dralalio.launcher.R
import dralalio.launcher.purchase.TestHub
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** The pro screen: the list of what pro unlocks, and buy buttons for a free user. */
@RunWith(RobolectricTestRunner::class)
class PurchaseProActivityTest {
    @After
    fun tearDown() = TestHub.shutdown()

    private fun <T : View> find(type: Class<T>, view: View): List<T> = when {
        type.isInstance(view) -> listOf(type.cast(view)!!)
        view is ViewGroup -> (0 until view.childCount).flatMap { find(type, view.getChildAt(it)) }
        else -> emptyList()
    }

    @Test
    fun showsTheBenefitsAndABuyButtonThatNeedsAnOfferedProduct() {
        TestHub.create()
        val activity = Robolectric.buildActivity(PurchaseProActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        val list = activity.findViewById<RecyclerView>(R.id.recycler_view)
        // 4 benefits, a header, 3 upcoming items, a header and 2 links
        assertEquals(11, list.adapter!!.itemCount)
        val buy = find(Button::class.java, find(SheetView::class.java, activity.window.decorView).single())
        assertEquals(3, buy.size)
        // No product is offered by the billing stand-in, so buying ends in a message.
        buy[0].performClick()
        val unavailable = RuntimeEnvironment.getApplication().getString(R.string.error_purchase_unavailable)
        assertTrue(TestHub.idleUntil { ShadowToast.getTextOfLatestToast() == unavailable })
    }
}
