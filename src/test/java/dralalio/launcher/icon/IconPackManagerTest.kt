/*
 * Robolectric tests for the icon pack manager: choosing packs in the picker, refusing the dots
 * pack without a purchase, the store search link, and dropping a pack that is gone or whose
 * purchase ended. They also cover the confirm card a pack app opens, the parsing of a pack's
 * appfilter, and picking an app's own icon from a pack's catalogue, including its reset and
 * upload. Dialogs are read through the manager's current DialogControls, and picks call its
 * selection callback directly. Fake packs come from installPack, and some tests recreate the hub
 * so that preferences, a login URL or an upload URL are read at start.
 */
package dralalio.launcher.icon

import android.content.ComponentName
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Process
import android.preference.PreferenceManager
import android.widget.TextView
import com.android.billingclient.api.BillingClient.SkuType
import com.android.billingclient.api.FakeBillingService
import com.android.billingclient.api.Purchase
import common.AppShortcutInfo
import common.ComponentKey
import dralalio.launcher.R
import dralalio.launcher.core.LauncherContext
import dralalio.launcher.dialog.DialogControls
import dralalio.launcher.dialog.SelectionAdapter
import dralalio.launcher.purchase.LocalServer
import dralalio.launcher.purchase.TestHub
import dralalio.launcher.widget.startHome
import dralalio.launcher.widget.tapDialogButton
import dralalio.launcher.ui.HomeIconPackGridLayoutManager
import dralalio.launcher.ui.LauncherStart
import android.graphics.drawable.BitmapDrawable
import android.widget.EditText
import android.view.inputmethod.EditorInfo
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import app.widget.ScreenType
import androidx.startup.InitializationProvider
import androidx.work.WorkManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The icon-pack picker, an app's own icon from a pack's catalogue, the store link, the apply card and the pack files. */
@RunWith(RobolectricTestRunner::class)
class IconPackManagerTest {
    private val pkg = "com.example.pack"
    private val context = RuntimeEnvironment.getApplication()
    private lateinit var hub: LauncherContext

    @Before fun setUp() { hub = TestHub.create() }
    @After fun tearDown() = TestHub.shutdown()

    @Suppress("UNCHECKED_CAST")
    private fun <T> picker() = hub.dialogManager.getCurrentDialog() as DialogControls<T>
    private fun <T> ids() = picker<T>().items.map { (it as SelectionAdapter.IdTile<*>).id }
    /**
     * Calls the selection callback with a one-item list, as a tap on that tile would.
     */
    private fun <T> pick(id: T) = picker<T>().selectionCallback!!(listOf(id))
    /**
     * A shortcut for pkg's Main activity under this process's user.
     */
    private fun app(id: Int, pkg: String) = AppShortcutInfo(id, ComponentKey(ComponentName(pkg, "$pkg.Main"), Process.myUserHandle()))

    @Test
    fun aPackPickedInThePickerBecomesTheLaunchersPack() {
        installPack(pkg, "Cool Icons")
        hub.iconPackManager().showIconPackPicker()
        // The built-in none and dots entries come first, then the installed pack, then the
        // "~more~" entry.
        assertEquals(listOf("~none~", "~dots~", pkg, "~more~"), ids<String>())
        pick(pkg)
        assertEquals(pkg, hub.iconManager.getIconPack()?.packageName)
        // The label comes from the pack's ApplicationInfo, set by installPack.
        assertEquals("Cool Icons", hub.iconPackManager().getIconPackLabel())
        hub.iconPackManager().showIconPackPicker()
        pick("~none~")
        assertNull(hub.iconManager.getIconPack())
    }

    @Test
    fun theProOnlyDotsPackIsRefusedWithoutAPurchase() {
        hub.iconPackManager().showIconPackPicker()
        // Without a purchase the picker shows the pro badge, and picking dots sets no pack, so the
        // label falls back to icon_pack_none.
        assertTrue(picker<String>().showProBadge)
        pick("~dots~")
        assertNull(hub.iconManager.getIconPackPackage())
        assertEquals(context.getString(R.string.icon_pack_none), hub.iconPackManager().getIconPackLabel())
    }

    @Test
    fun withThePurchaseTheDotsPackIsTaken() {
        // The server answers every request with a sign-in token for the same product and purchase
        // token, and the new hub reads its URL as login_url.
        LocalServer { _, _ -> 200 to """{"signInToken":"${TestHub.jwt("6.iap.pro.lifetime", "tok1")}"}""" }.use { server ->
            hub = TestHub.create(mapOf("login_url" to server.url("/login")))
            // A fake billing purchase matching that product and token; the manager must report it
            // as purchased before the picker opens.
            FakeBillingService.addPurchase(SkuType.INAPP, Purchase("""{"orderId":"GPA.1","productId":"6.iap.pro.lifetime",
                "purchaseTime":1000,"purchaseToken":"tok1","acknowledged":false}""", "s"))
            assertTrue(TestHub.idleUntil { hub.purchaseManager.state.isPurchased })
            hub.iconPackManager().showIconPackPicker()
            assertFalse(picker<String>().showProBadge)
            pick("~dots~")
            assertTrue(hub.iconManager.getIconPack() is DotsIconPack)
        }
    }

    @Test
    fun atStartASavedProPackIsDroppedWithoutAPurchaseAndAnInstalledPackKept() {
        installPack(pkg, "Cool Icons")
        // A saved dots pack is dropped (null) since there is no purchase, while the installed pack
        // is kept.
        for ((saved, kept) in listOf("~dots~" to null, pkg to pkg)) {
            // Each round shuts the hub down and writes the preference before the next hub starts,
            // so the check runs on a fresh start.
            TestHub.shutdown()
            PreferenceManager.getDefaultSharedPreferences(context).edit().putString("dralalio.launcher.key.ICON_PACK_PACKAGE", saved).commit()
            hub = TestHub.create()
            startHome()
            assertEquals(kept, hub.iconManager.getIconPack()?.packageName)
        }
    }

    @Test
    fun getMoreOpensTheStoresPackSearch() {
        val home = startHome()
        hub.iconPackManager().showIconPackPicker()
        pick("~more~")
        // Lets the "~more~" dialog be drawn before its buttons are looked up.
        shadowOf(android.os.Looper.getMainLooper()).idle()
        val open = context.getString(R.string.dialog_no_icon_pack_positive)
        // Whichever button shows the open text is tapped; single fails if neither or both show it.
        listOf(R.id.confirm_content_button, R.id.confirm_positive_button).map { home.findViewById<TextView>(it) }
            .single { it.text.toString() == open }.performClick()
        // The query is the encoded pref_icon_pack string, placed in a store search URI for apps.
        val query = Uri.encode(context.getString(R.string.pref_icon_pack))
        assertEquals(Uri.parse("market://search?q=$query&c=apps"), shadowOf(home).nextStartedActivity.data)
    }

    @Test
    fun aSelectionIsDroppedWhenItsPackIsGoneOrItsPurchaseCanceled() {
        installPack(pkg, "Cool Icons")
        val manager = hub.iconPackManager()
        manager.applyIconPack(hub, IconPackInfo(pkg, "Cool Icons"))
        // An entry for another package in the third list leaves the selection alone; one for pkg,
        // two lines down, drops it.
        manager.onPurchaseStateChanged(emptyList(), emptyList(), listOf(app(1, "com.example.other")))
        assertEquals(pkg, hub.iconManager.getIconPackPackage())
        manager.onPurchaseStateChanged(emptyList(), emptyList(), listOf(app(1, pkg)))
        assertNull(hub.iconManager.getIconPackPackage())
        // A pack that is not installed is applied, and onIconPacksChanged must then drop it.
        manager.applyIconPack(hub, IconPackInfo("com.example.gone", "Gone"))
        manager.onIconPacksChanged(hub.purchaseManager.state)
        assertNull(hub.iconManager.getIconPackPackage())
    }

    @Test
    fun anIconPackAppAppliesItselfThroughTheConfirmCard() {
        installPack(pkg, "Cool Icons")
        val intent = Intent().setClassName(context, ApplyIconPackActivity::class.java.name).putExtra("packageName", pkg)
        // The activity must be exported so that a pack app can start it.
        assertTrue(context.packageManager.resolveActivity(intent, 0)!!.activityInfo.exported)
        val card = Robolectric.buildActivity(ApplyIconPackActivity::class.java, intent).setup().get()
        // Polled, as the card's text only reaches the pack's label after later looper work.
        assertTrue(TestHub.idleUntil { card.findViewById<TextView>(R.id.content_text_view).text.toString() == "Cool Icons" })
        // The positive button applies the pack, starts the home screen and finishes the card.
        card.findViewById<TextView>(R.id.button_positive).performClick()
        assertEquals(pkg, hub.iconManager.getIconPackPackage())
        assertTrue(shadowOf(card).nextStartedActivity.hasCategory(Intent.CATEGORY_HOME))
        assertTrue(card.isFinishing)
        // For a package that is not installed, the card finishes at once.
        val unknown = Robolectric.buildActivity(ApplyIconPackActivity::class.java, Intent(intent).putExtra("packageName", "com.example.none")).setup().get()
        assertTrue(unknown.isFinishing)
    }

    @Test
    fun thePacksAppfilterMapsComponentsAndSetsItsImagesAndScale() {
        // A back image given as img1, an upon image, a mask, two scale entries and one mapped
        // item.
        installPack(pkg, "Cool Icons", mapOf("appfilter" to """<resources><iconback img1="back"/><iconupon img="upon"/>
            <iconmask img="mask"/><scale factor="0.8"/><scale factor="x"/>
            <item component="ComponentInfo{org.example.maps/org.example.maps.Main}" drawable="clock"/></resources>"""))
        val pack = hub.iconManager.createIconPack(pkg)!!
        // The back image read from img1 is "back".
        assertEquals(listOf("back", "upon", "mask"), listOf(pack.iconBack, pack.iconUpon, pack.iconMask))
        // The second scale, "x", is not a number, so 0.8 is kept.
        assertEquals(0.8f, pack.scale)
        // The mapped component gets an icon and an unmapped one gets null.
        assertNotNull(pack.getIcon(launcherInfo("org.example.maps", "org.example.maps.Main"), common.IconCache()))
        assertNull(pack.getIcon(launcherInfo("org.example.other", "org.example.other.Main"), common.IconCache()))
    }

    @Test
    fun anAppsEditIconPicksFromThePacksSearchableCatalogueAndThenOffersTheReset() {
        // "nothing" has no drawable (getIdentifier answers 0), so Time ends up with one item and
        // Calls with one.
        installPack(pkg, "Cool Icons", mapOf("drawable" to """<resources><category title="Time"/><item drawable="clock"/>
            <item drawable="nothing"/><category title="Calls"/><item drawable="phone"/></resources>"""))
        // The manifest's startup provider, which the system runs before the app, sets up WorkManager (the upload).
        runCatching { WorkManager.getInstance(context) }.onFailure { Robolectric.setupContentProvider(InitializationProvider::class.java) }
        hub.iconPackManager().applyIconPack(hub, IconPackInfo(pkg, "Cool Icons"))
        val home = LauncherStart.startHome(listOf("Maps"))
        val list = home.findViewById<RecyclerView>(R.id.recycler_view)
        // Takes the last row labelled Maps, or null when there is none.
        fun mapsRow() = (0 until list.childCount).map { list.getChildAt(it) }.lastOrNull { it.findViewById<TextView>(R.id.item_label)?.text == "Maps" }
        fun mapsIcon() = mapsRow()?.let { (it.findViewById<ImageView>(R.id.item_icon).drawable as BitmapDrawable).bitmap }
        val plain = mapsIcon()!!
        // Long-press the Maps row, confirm on the dialog's positive button, then wait for the pack
        // picker.
        fun editIcon() {
            mapsRow()!!.performLongClick()
            tapDialogButton(home, R.id.confirm_positive_button)
            assertTrue(TestHub.idleUntil { hub.dialogManager.getCurrentDialog() is DialogControls<*> })
        }
        editIcon()
        assertEquals(listOf("~none~", "~dots~", pkg, "~more~"), ids<String>())
        pick(pkg)
        // The catalogue is a grid in the home list, the categories' icons first, with its search open.
        assertTrue(TestHub.idleUntil { list.layoutManager is HomeIconPackGridLayoutManager && list.childCount == 2 })
        val data = IconPackData(context, hub.iconManager.getIconPack()!!.resources, pkg)
        assertEquals(listOf("Time" to 1, "Calls" to 1), hub.iconManager.getCategories(data)!!.map { it.title to it.items.size })
        // Typing "phone" filters the catalogue to one tile and puts the navigator on the
        // custom-icon search screen.
        home.rootLayout.findViewById<EditText>(R.id.toolbar_text).setText("phone")
        assertTrue(TestHub.idleUntil { list.childCount == 1 })
        assertEquals(ScreenType.CUSTOM_ICONS_SEARCH, hub.navigator.currentType())
        // Picking that tile sets Maps' custom icon; the list leaves the grid and the icon no
        // longer matches the plain one.
        list.getChildAt(0).performClick()
        assertTrue(TestHub.idleUntil { list.layoutManager !is HomeIconPackGridLayoutManager && mapsIcon()?.sameAs(plain) == false })
        // The pack's drawable keeps its own shape: no white plate.
        assertFalse(mapsIcon()!!.let { b -> (0 until b.width * b.height).any { b.getPixel(it % b.width, it / b.width) == Color.WHITE } })
        editIcon()
        // Once Maps has a custom icon, the picker lists "~reset~" first; picking it brings back
        // the plain icon.
        assertEquals("~reset~", ids<String>().first())
        pick("~reset~")
        assertTrue(TestHub.idleUntil { mapsIcon()?.sameAs(plain) == true })
    }

    @Test
    fun uploadiconsSendsTheDrawableEachAppPicked() {
        installPack(pkg, "Cool Icons", mapOf("drawable" to """<resources><item drawable="clock"/><item drawable="phone"/></resources>"""))
        runCatching { WorkManager.getInstance(context) }.onFailure { Robolectric.setupContentProvider(InitializationProvider::class.java) }
        LocalServer { _, _ -> 200 to "{}" }.use { server ->
            hub = TestHub.create(mapOf("icon_upload_url" to server.url("/custom-icons")))
            val home = LauncherStart.startHome(listOf("Maps", "Camera"))
            val list = home.findViewById<RecyclerView>(R.id.recycler_view)
            // Maps picks grid child 0 and Camera child 1; each pick adds one upload row, so the
            // count must reach index plus 1.
            for ((index, app) in listOf("Maps", "Camera").withIndex()) {
                (0 until list.childCount).map { list.getChildAt(it) }.last { it.findViewById<TextView>(R.id.item_label)?.text == app }.performLongClick()
                tapDialogButton(home, R.id.confirm_positive_button)
                assertTrue(TestHub.idleUntil { hub.dialogManager.getCurrentDialog() is DialogControls<*> })
                pick(pkg)
                assertTrue(TestHub.idleUntil { list.layoutManager is HomeIconPackGridLayoutManager && list.childCount == 2 })
                list.getChildAt(index).performClick()
                assertTrue(TestHub.idleUntil { hub.database.customIconDao.getAllItems().size == index + 1 })
            }
            hub.navigator().openSearch()
            home.rootLayout.findViewById<EditText>(R.id.toolbar_text).apply { setText("/uploadicons") }.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
            // Waits for the upload to arrive; single then requires that exactly one request was
            // sent.
            assertTrue(TestHub.idleUntil { server.requests.isNotEmpty() })
            // The kit's "clock" and "phone" are the launcher's own ic_circle_24dp and ic_phone_24dp.
            val body = server.requests.single()
            // For each app the body must hold its activity class, then the pack, then the
            // drawable's resource name, in that order.
            assertTrue(body, listOf("maps" to "ic_circle_24dp", "camera" to "ic_phone_24dp").all { (app, name) ->
                body.contains("\"org.example.$app.Main\",\"iconIPPN\":\"$pkg\",\"iconResourceName\":\"$name\"") })
        }
    }
}
