package app.widget

import dralalio.launcher.purchase.TestHub
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The home list's item base: identity by key, and the visible/expanded state bits. */
@RunWith(RobolectricTestRunner::class)
class BaseItemTest {
    private val hub = TestHub.create()

    private fun item(index: Int, key: Long) = object : BaseItem(hub, index, key) {
        override fun bindItem(m: ItemModels.Base) {}
    }

    @After
    fun tearDown() = TestHub.shutdown()

    @Test
    fun itemsAreTheSameByKeyAloneAndDrawTheSameByStateAndIndex() {
        assertEquals(item(1, 7), item(2, 7))
        assertEquals(setOf(item(1, 7)), setOf(item(1, 7), item(2, 7)))
        assertNotEquals(item(1, 7), item(1, 8))
        assertTrue(item(1, 7).isSameItem(item(1, 8)))
    }

    @Test
    fun visibilityAndExpansionAreSeparateBits() {
        val item = item(0, 1)
        assertFalse(item.tryShow())
        item.setExpanded(true)
        item.setVisible(false)
        assertTrue(item.tryShow())
        assertTrue(item.isVisible())
        item.setExpanded(false)
        assertEquals(item(0, 2).state, item.state)
    }
}
