/*
 * Robolectric tests drive the launcher's font features through the real home screen, its dialogs
 * and the font chooser sheet. Each test first sets `hub`, either from TestHub.create or inside
 * `paid`, which answers logins from a LocalServer and plants a pro purchase in FakeBillingService
 * until the purchase state reports unlocked. Helpers open the chooser, click rows by their title,
 * press dialog buttons by their text and read the Maps label from the home list, so the assertions
 * check what the views show. The main looper is idled after each click so dialogs and label
 * updates have landed before anything is read.
 */
package dralalio.launcher.text

import android.content.Intent
import android.graphics.Typeface
import android.os.Looper
import android.view.inputmethod.EditorInfo
import android.widget.CheckBox
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.android.billingclient.api.BillingClient.SkuType
import com.android.billingclient.api.FakeBillingService
import com.android.billingclient.api.Purchase
import dralalio.launcher.R
import dralalio.launcher.core.LauncherContext
import dralalio.launcher.dialog.DialogConfig
import dralalio.launcher.purchase.LocalServer
import dralalio.launcher.purchase.TestHub
import dralalio.launcher.purchase.ui.PurchaseProActivity
import dralalio.launcher.ui.HomeActivity
import dralalio.launcher.ui.LauncherStart
import java.io.File
import java.time.Duration
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The custom-font chooser, applying a font or size to the home labels, the pro font dialog and its upsell, removing a font. */
@RunWith(RobolectricTestRunner::class)
class FontActionsTest {
    /**
     * Set by each test or by `paid`; reading `fonts` or `dialog` before it is assigned throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var hub: LauncherContext
    /**
     * A getter rather than a stored value, so after a test replaces `hub` it reaches the new hub's
     * font state.
     */
    private val fonts get() = hub.currentFont()
    /** A font file (one of the runtime's own fonts) in the font folder. */
    private fun font(name: String = "a.ttf") = File(fonts.fontDir.apply { mkdirs() }, name)
        .apply { if (!exists()) writeBytes(File(System.getProperty("robolectric.nativeruntime.fontdir"), "AndroidClock.ttf").readBytes()) }

    /**
     * Runs after every test, including those whose hub was created inside `paid`.
     */
    @After fun tearDown() = TestHub.shutdown()

    /**
     * Builds and fully sets up a HomeActivity from a HOME intent; unlike LauncherStart.startHome
     * it installs no apps itself.
     */
    private fun home(): HomeActivity = Robolectric.buildActivity(HomeActivity::class.java, Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME)).setup().get()
    /**
     * Runs the main looper's work that falls due within one second; anything delayed longer stays
     * queued.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
    /**
     * Fails if no dialog is showing or if the current one is not a DialogConfig.
     */
    private val dialog get() = hub.dialogManager.getCurrentDialog() as DialogConfig

    /** The dialog's button showing [text]. */
    private fun button(home: HomeActivity, text: Int) = listOf(R.id.confirm_content_button, R.id.confirm_positive_button)
        .map { home.dialogRootView.findViewById<TextView>(it) }.single { it.text.toString() == home.getString(text) }

    /** Opens the font chooser and gives its rows. */
    private fun chooser(home: HomeActivity): RecyclerView {
        // runBlocking lets the chooser coroutine finish on the test thread, so the sheet already
        // exists when idle() runs and the sheet is looked up.
        runBlocking { fontChooserCoroutine(fonts, hub) }
        idle()
        // The sheet is taken to be the last child of the dialog root, the one added most recently;
        // any view added on top of it would be picked instead.
        val sheet = home.dialogRootView.let { it.getChildAt(it.childCount - 1) }
        // Only the rows currently laid out in this RecyclerView are children, and `row` searches
        // nothing else.
        return sheet.findViewById(R.id.recycler_view)
    }

    /** Picks the chooser's row titled [title]. */
    private fun pick(home: HomeActivity, title: String) = chooser(home).row(title).performClick().also { idle() }

    /** The home list's label of Maps. */
    private fun label(home: HomeActivity) = home.findViewById<RecyclerView>(R.id.recycler_view).let { list ->
        (0 until list.childCount).mapNotNull { list.getChildAt(it).findViewById<TextView>(R.id.item_label) }.lastOrNull { it.text.toString() == "Maps" }
    }

    /** Runs [block] with a hub whose user bought pro. */
    private fun paid(block: () -> Unit) = LocalServer { _, _ -> 200 to """{"signInToken":"${TestHub.jwt("6.iap.pro.lifetime", "tok1")}"}""" }.use { server ->
        hub = TestHub.create(mapOf("login_url" to server.url("/login")))
        // The planted purchase has the same product id and token (`tok1`) as the server's sign-in
        // reply.
        FakeBillingService.addPurchase(SkuType.INAPP, Purchase("""{"orderId":"GPA.1","productId":"6.iap.pro.lifetime",
            "purchaseTime":1000,"purchaseToken":"tok1","acknowledged":false}""", "s"))
        // If pro never unlocks, idleUntil returns false and the test fails here, before `block`
        // runs.
        assertTrue(TestHub.idleUntil { hub.purchaseManager.state.isUnlocked })
        block()
    }

    /**
     * `single` throws if no laid-out row has this title or if more than one does.
     */
    private fun RecyclerView.row(title: String) = (0 until childCount).map { getChildAt(it) }
        .single { it.findViewById<TextView>(R.id.tile_title).text.toString() == title }

    @Test
    fun theChooserListsSizesAndFontsAndALockedFontPickFallsBackAndOffersThePro() {
        hub = TestHub.create()
        val home = LauncherStart.startHome(listOf("Maps"))
        fonts.applyFile(font())
        val rows = chooser(home)
        // Expected order: every size from FontChooser.sizes as plain numbers, then the default
        // font, the file a.ttf, and the pro font last.
        assertEquals(FontChooser.sizes.map { "$it" } + listOf(home.getString(R.string.font_default), "a.ttf", home.getString(R.string.font_family_niagara_pro)),
            (0 until rows.childCount).map { rows.getChildAt(it).findViewById<TextView>(R.id.tile_title).text.toString() })
        rows.row("a.ttf").performClick()
        idle()
        // applyFile at the start of the test had set a.ttf, but without pro the pick leaves no
        // current file and opens the pro font dialog instead.
        assertNull(fonts.currentFile)
        assertEquals(home.getString(R.string.font_family_niagara_pro), dialog.title.toString())
        // Even Cancel on this upsell dialog leads to PurchaseProActivity being started.
        button(home, R.string.button_cancel).performClick()
        assertEquals(PurchaseProActivity::class.java.name, shadowOf(home.application).nextStartedActivity.component!!.className)
    }

    @Test
    fun aSizePickedInTheChooserReachesTheHomeLabels() {
        hub = TestHub.create()
        val home = LauncherStart.startHome(listOf("Maps"))
        // Two sizes are picked in turn, so the second must replace the first; the expected pixel
        // size is the size times scaledDensity, e.g. 18 at a scaledDensity of 2 would be 36f.
        for (size in listOf(18, 14)) {
            pick(home, "$size")
            assertEquals(size, fonts.currentSize)
            // idleUntil is used because the label can be rebound after the pick returns.
            assertTrue(TestHub.idleUntil { label(home)?.textSize == size * home.resources.displayMetrics.scaledDensity })
            // Identity check: after a size change the label keeps the same Typeface object as the
            // font state.
            assertSame(fonts.typeface, label(home)?.typeface)
        }
    }

    @Test
    fun theLockedProFontDialogShowsItsHeaderInTheProTypefaceWithoutApply() {
        hub = TestHub.create()
        val home = home()
        // The dialog is opened directly, without going through the chooser.
        fonts.showProFontDialog(hub)
        idle()
        assertSame(fonts.niagaraProTypeface, home.dialogRootView.findViewById<TextView>(R.id.header_text_view).typeface)
        // Only visible buttons are collected: a locked pro font dialog shows Cancel alone, with no
        // Apply.
        assertEquals(listOf(home.getString(R.string.button_cancel)), listOf(R.id.confirm_content_button, R.id.confirm_positive_button)
            .map { home.dialogRootView.findViewById<TextView>(it) }.filter { it.isShown }.map { it.text.toString() })
    }

    @Test
    fun paidTheChoosersProFontAppliedReachesTheHomeLabels() = paid {
        val home = LauncherStart.startHome(listOf("Maps"))
        pick(home, home.getString(R.string.font_family_niagara_pro))
        // Once paid, Apply on the pro font dialog sets the font.
        button(home, R.string.font_apply).performClick()
        idle()
        // `===` compares identity, so the label must hold the very niagaraProTypeface instance.
        assertTrue(TestHub.idleUntil { label(home)?.typeface === fonts.niagaraProTypeface })
    }

    @Test
    fun unpaidTheChoosersProFontIsShownCheckedWithTheUpsellAndNotApplied() {
        hub = TestHub.create()
        val home = LauncherStart.startHome(listOf("Maps"))
        pick(home, home.getString(R.string.font_family_niagara_pro))
        val check = home.dialogRootView.findViewById<CheckBox>(R.id.confirm_check)
        // Without pro, the dialog's check box is both visible and already ticked.
        assertTrue(check.isShown && check.isChecked)
        button(home, R.string.button_cancel).performClick()
        assertEquals(PurchaseProActivity::class.java.name, shadowOf(home.application).nextStartedActivity.component!!.className)
        TestHub.settle()
        // After the upsell, the label still uses the system default typeface.
        assertSame(Typeface.DEFAULT, label(home)?.typeface)
    }

    @Test
    fun paidTheRemoveDialogsCheckBoxGoesBackToTheEarlierFont() = paid {
        val home = LauncherStart.startHome(listOf("Maps"))
        // The font files are written after the home screen has started; the chooser finds them
        // only when it is opened by the next pick.
        font()
        font("b.ttf")
        pick(home, "a.ttf")
        // a.ttf is picked first, so it becomes the earlier font that the remove dialog can return
        // to.
        pick(home, "b.ttf")
        chooser(home).row("b.ttf").performLongClick()
        idle()
        val check = home.dialogRootView.findViewById<CheckBox>(R.id.confirm_check)
        assertTrue(check.isShown)
        check.performClick()
        // font() gives the same File for a.ttf and does not rewrite it, because the file already
        // exists.
        assertEquals(font(), fonts.currentFile)
        assertTrue(TestHub.idleUntil { label(home)?.typeface === fonts.typeface })
    }

    @Test
    fun paidRemovingTheFontInUseGivesTheLabelsTheDefaultFontAtOnce() = paid {
        val home = LauncherStart.startHome(listOf("Maps"))
        font()
        pick(home, "a.ttf")
        // Also requires a non-default typeface, so the later check that the label is back to
        // DEFAULT proves a change.
        assertTrue(TestHub.idleUntil { label(home)?.typeface === fonts.typeface } && fonts.typeface !== Typeface.DEFAULT)
        chooser(home).row("a.ttf").performLongClick()
        idle()
        // Okay confirms removing the font that is in use.
        button(home, R.string.button_okay).performClick()
        assertTrue(TestHub.idleUntil { label(home)?.typeface === Typeface.DEFAULT })
    }

    @Test
    fun afterARestartASavedFontIsUsedOnlyWhilePaid() {
        // Each `paid` call creates its own hub, so the second one sees a.ttf only through what the
        // first one saved.
        paid { font().also { pick(LauncherStart.startHome(listOf("Maps")), "a.ttf") } }
        paid {
            val home = home()
            assertTrue(TestHub.idleUntil { label(home)?.typeface === fonts.typeface } && fonts.typeface !== Typeface.DEFAULT)
            // The purchase ends through the search bar's command.
            hub.navigator().openSearch()
            // The query is run as a command by the search action.
            home.rootLayout.findViewById<EditText>(R.id.toolbar_text).apply { setText("/ignoreallpurchases") }.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
            assertTrue(TestHub.idleUntil { !hub.purchaseManager.state.isUnlocked })
        }
        // A third hub with no purchase: even though the font was saved, the label must fall back
        // to the default typeface.
        hub = TestHub.create()
        val home = home()
        assertTrue(TestHub.idleUntil { label(home)?.typeface === Typeface.DEFAULT })
    }

    @Test
    fun aLongPressOnAFontInTheChooserAsksThenDeletesItsFile() {
        hub = TestHub.create()
        val home = home()
        val file = font()
        chooser(home).row("a.ttf").performLongClick()
        idle()
        // The delete confirmation is titled with the file name.
        assertEquals("a.ttf", dialog.title.toString())
        button(home, R.string.button_okay).performClick()
        // Okay deletes the file from disk.
        assertFalse(file.exists())
    }

    @Test
    fun aCustomFontTileShowsItsTitleInItsOwnTypeface() {
        hub = TestHub.create()
        // The tile is given Typeface.MONOSPACE, which its title view must end up showing.
        val tile = CustomFontTileAdapter.CustomFontTile<FontTile>("a.ttf", "", { null }, { _, _ -> }, 0, FontFileOption(font()),
            false, 1, true, Typeface.MONOSPACE, null)
        val adapter = CustomFontTileAdapter(listOf(tile), {}, {}, Dispatchers.Main)
        // A fresh HomeActivity serves only as the context for the parent FrameLayout.
        val holder = adapter.onCreateViewHolder(FrameLayout(home()), adapter.getItemViewType(0))
        adapter.onBindViewHolder(holder, 0)
        assertSame(Typeface.MONOSPACE, holder.itemView.findViewById<TextView>(R.id.tile_title).typeface)
    }
}
