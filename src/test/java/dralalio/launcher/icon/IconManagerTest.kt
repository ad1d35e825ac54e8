/*
 * Robolectric tests for the icon manager: the shape dialog and its reshape switch, icon size types
 * and density buckets, home icons redrawn by secret commands, and how an app's icon is drawn from
 * a pack or on its own. The tests call the hub's icon manager and icon pack manager directly. They
 * install a fake pack through installPack and read back PNG bytes, bitmaps or home-list views.
 * Some tests shut the hub down and create it again so that preferences written in between are read
 * at start-up.
 */
package dralalio.launcher.icon

import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.util.DisplayMetrics
import android.view.View
import android.view.ViewGroup
import dralalio.launcher.R
import dralalio.launcher.core.LauncherContext
import dralalio.launcher.dialog.DialogControls
import dralalio.launcher.dialog.SelectionAdapter
import dralalio.launcher.purchase.TestHub
import dralalio.launcher.settings.SecretCommandHelper
import dralalio.launcher.shortcut.ShortcutEntity
import dralalio.launcher.ui.LauncherStart
import android.graphics.drawable.BitmapDrawable
import android.preference.PreferenceManager
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import kotlin.math.sqrt
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowPackageManager

/** The shape dialog, icon sizes, drawing an app's icon, the dots pack, icon resets. */
@RunWith(RobolectricTestRunner::class)
class IconManagerTest {
    private val context = RuntimeEnvironment.getApplication()
    private lateinit var hub: LauncherContext
    /**
     * A getter, so each use builds a new LauncherActivityInfo for the Maps activity.
     */
    private val maps get() = launcherInfo("org.example.maps", "org.example.maps.Main")

    @Before fun setUp() { hub = TestHub.create() }
    @After fun tearDown() = TestHub.shutdown()

    @Suppress("UNCHECKED_CAST")
    private fun shapeDialog(): DialogControls<Int> {
        hub.iconManager.showShapeDialog(hub)
        return hub.dialogManager.getCurrentDialog() as DialogControls<Int>
    }

    /**
     * The pack's appfilter maps the Maps activity to "clock", which the kit serves as the
     * launcher's black circle; the pack is applied at once.
     */
    private fun usePack() {
        installPack("com.example.pack", "Cool Icons", mapOf("appfilter" to
            """<resources><item component="ComponentInfo{org.example.maps/org.example.maps.Main}" drawable="clock"/></resources>"""))
        hub.iconPackManager().applyIconPack(hub, IconPackInfo("com.example.pack", "Cool Icons"))
    }

    @Test
    fun theShapeDialogSavesTheShapeAndReshapeSwitch() {
        val dialog = shapeDialog()
        val tiles = dialog.items.map { it as SelectionAdapter.IdTile<*> }
        // Four shape tiles, then the Int.MIN_VALUE tile, which acts as the reshape switch: it is
        // in the first selection, and a callback without it turns reshaping off.
        assertEquals(listOf(2, 3, 4, 1, Int.MIN_VALUE), tiles.map { it.id })
        assertEquals(setOf(3, Int.MIN_VALUE), dialog.initialSelection)
        // Circle, squircle and rounded square each look their own.
        assertEquals(3, tiles.take(3).map { tile -> IconManager.drawableToBitmap(runBlocking { tile.icon() })!!
            .let { b -> IntArray(b.width * b.height).also { b.getPixels(it, 0, b.width, 0, 0, b.width, b.height) }.toList() } }.distinct().size)
        // The callback is called directly, as the dialog would on confirm; [2] picks the circle
        // and leaves out the switch.
        dialog.selectionCallback!!(listOf(2))
        assertEquals(R.string.icon_shape_circle, hub.iconManager.getShapeNameRes())
        assertEquals(false, hub.iconManager.shouldReshapeNonAdaptiveIcons())
        // The circle's path string is what gets saved under the shape-path preference.
        assertEquals("M50 0A50 50,0,1,1,50 100A50 50,0,1,1,50 0", hub.preferences.getString("dralalio.launcher.key.ADAPTIVE_ICON_SHAPE_PATH", null))
    }

    @Test
    fun theShapeDialogWarnsOnlyWhileAPackIsInUse() {
        // A summaryRes of 0 means the dialog shows no summary; the notice appears only while a
        // pack is set.
        assertEquals(0, shapeDialog().summaryRes)
        usePack()
        assertEquals(R.string.icon_shape_notice, shapeDialog().summaryRes)
        hub.iconManager.setIconPack(hub, null)
        assertEquals(0, shapeDialog().summaryRes)
    }

    @Test
    fun aSizeTypeSetsThePixelSizeAndDensityBucket() {
        val manager = hub.iconManager
        // Size type 6 must set both the pixel size and the density bucket that getDensityBucket
        // gives for it.
        manager.setIconSizeType(6)
        val px = manager.getIconPixelSize(6)
        assertEquals(IconManager.getDensityBucket(px), manager.getDensity())
        val view = View(context).apply { layoutParams = ViewGroup.LayoutParams(0, 0) }
        manager.scaleIconView(view)
        // The icon view's width is the pixel size times 0.9167, truncated by toInt.
        assertEquals((px * 0.9167).toInt(), view.layoutParams.width)
        // The smallest bucket whose 48dp icon holds the size; above 192 px the highest.
        assertEquals(DisplayMetrics.DENSITY_XXHIGH, IconManager.getDensityBucket(100))
        assertEquals(DisplayMetrics.DENSITY_LOW, IconManager.getDensityBucket(36))
        assertEquals(DisplayMetrics.DENSITY_XXXHIGH, IconManager.getDensityBucket(500))
    }

    @Test
    fun theSavedSizeTypeSizesTheHomeIconsAndANewTypeRedrawsThem() {
        // Shut down first, so the next hub finds size type 6 already saved when it starts.
        TestHub.shutdown()
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("dralalio.launcher.key.ICON_SIZE_TYPE", 6).commit()
        hub = TestHub.create()
        val list = LauncherStart.startHome(listOf("Maps")).findViewById<RecyclerView>(R.id.recycler_view)
        // Looked up again on each call, because rows are redrawn while the list is polled.
        fun icon() = (0 until list.childCount).map { list.getChildAt(it) }
            .first { it.findViewById<TextView>(R.id.item_label)?.text == "Maps" }.findViewById<ImageView>(R.id.item_icon)
        // Type 6 and then -1: each change must redraw the Maps bitmap at the new pixel width and
        // resize its view to 0.9167 of it.
        for (type in listOf(6, -1)) {
            hub.iconManager.setIconSizeType(type)
            val px = hub.iconManager.getIconPixelSize(type)
            assertTrue(TestHub.idleUntil { (icon().drawable as BitmapDrawable).bitmap.width == px })
            assertEquals((px * 0.9167).toInt(), icon().layoutParams.width)
        }
    }

    @Test
    fun baRedrawsTheAppsAndTheirLabelsAndReiniticonsAlsoTheCustomAndShortcutIcons() {
        val home = LauncherStart.startHome(listOf("Maps", "Camera"))
        val db = hub.database
        // The stored rows of both apps go stale; Camera has a custom icon.
        val (maps, camera) = listOf("maps", "camera").map { db.appDao.getShortcutId("org.example.$it", "org.example.$it.Main", 0)!! }
        // Raw SQL makes every App row stale: one zero byte as icon and 'Old' as label.
        db.openHelper.writableDatabase.execSQL("UPDATE App SET icon = x'00', label = 'Old'")
        db.customIconDao.save(app.widget.IconInfo(camera, 0), "com.example.pack", null, byteArrayOf(5), 9, "~none~")
        // The row is built with byteArrayOf(4) and then given [0] through setIcon; the test
        // expects ba to leave [0] and reiniticons to bring back [4].
        db.shortcutDao.insert(ShortcutEntity(3, "org.example.maps", "org.example.maps.Main", 0, "s", "", "", "S", "S", "s", 0,
            byteArrayOf(4), 4, 0, 2, 0, maps, 0, null, null, 0).apply { setIcon(byteArrayOf(0)) })
        val commands = SecretCommandHelper(home, hub)
        // The labels of both apps, Camera's icon bytes and the shortcut's icon bytes, compared as
        // lists.
        fun state() = listOf(db.appDao.find(maps)!!.label, db.appDao.find(camera)!!.label, db.appDao.find(camera)!!.icon.toList(), db.shortcutDao.getById(3)!!.icon.toList())
        // ba restores both labels and redraws Maps, but leaves Camera, which has a custom icon,
        // and the shortcut at [0].
        commands.runCommand("ba")
        assertTrue(TestHub.idleUntil { state() == listOf("Maps", "Camera", listOf<Byte>(0), listOf<Byte>(0)) })
        assertTrue(db.appDao.find(maps)!!.icon.size > 1)
        // reiniticons also restores Camera's custom bytes [5] and colour 9, and the shortcut's
        // [4].
        commands.runCommand("reiniticons")
        assertTrue(TestHub.idleUntil { state() == listOf("Maps", "Camera", listOf<Byte>(5), listOf<Byte>(4)) })
        assertEquals(9, db.appDao.find(camera)!!.iconColor)
    }

    @Test
    fun anAppsIconIsItsPacksImageOrElseItsOwnAsAnIconSizedPng() {
        usePack()
        val size = context.resources.getDimensionPixelSize(R.dimen.app_icon_size)
        // Maps is mapped in the pack and the other app is not, so each PNG must be app_icon_size
        // square either way.
        val centre = listOf(maps, launcherInfo("org.example.other", "org.example.other.Main")).map { info ->
            val png = hub.iconManager.getAppIconInfo(info)!!.bytes!!
            val bitmap = BitmapFactory.decodeByteArray(png, 0, png.size)
            assertEquals(size to size, bitmap.width to bitmap.height)
            bitmap.getPixel(size / 2, size / 2)
        }
        // The pack's circle makes the centre black; the other app's own icon does not.
        assertEquals(Color.BLACK, centre[0])
        assertNotEquals(Color.BLACK, centre[1])
    }

    @Test
    fun anAppThePackLacksIsDrawnHalfSizeOnThePacksBackImage() {
        // The pack maps no app; it gives only a back image and a scale of 0.5.
        installPack("com.example.pack", "Cool Icons", mapOf("appfilter" to """<resources><iconback img="clock"/><scale factor="0.5"/></resources>"""))
        val other = launcherInfo("org.example.other", "org.example.other.Main")
        val plain = hub.iconManager.getAppIconInfo(other)!!.bytes!!
        hub.iconPackManager().applyIconPack(hub, IconPackInfo("com.example.pack", "Cool Icons"))
        val themed = hub.iconManager.getAppIconInfo(other)!!.bytes!!
        // With size 48, for example, the probe is at x 9, y 24, while a half-size icon centred in
        // 48 px starts at x 12, so the probe sees only the back image: black once themed, not
        // black before.
        val size = context.resources.getDimensionPixelSize(R.dimen.app_icon_size)
        // A point between the edge of the back image and the half-size app icon.
        assertEquals(listOf(false, true), listOf(plain, themed).map { png ->
            BitmapFactory.decodeByteArray(png, 0, png.size).getPixel(size / 5, size / 2) == Color.BLACK })
    }

    @Test
    fun theScaleShrinksAFullSquareToItsFloorAndLeavesAnEmptyIconAlone() {
        val calculator = IconScaleCalculator.getInstance(48)
        // A full opaque square must scale to sqrt(0.6232639) within 1e-3; a transparent drawable
        // keeps a factor of exactly 1.
        assertEquals(sqrt(0.6232639f), calculator.computeScaleFactor(ColorDrawable(Color.RED)), 1e-3f)
        assertEquals(1f, calculator.computeScaleFactor(ColorDrawable(Color.TRANSPARENT)), 0f)
    }

    @Test
    fun aTallIconIsDrawnNarrowedAndCentred() {
        // A black 50 x 100 ShapeDrawable, twice as tall as it is wide.
        val tall = android.graphics.drawable.ShapeDrawable().apply { intrinsicWidth = 50; intrinsicHeight = 100; paint.color = Color.BLACK }
        val png = hub.iconManager.createIconLoader().wrapIcon(tall, null, false, false).bytes!!
        val bitmap = BitmapFactory.decodeByteArray(png, 0, png.size)
        // Transparent near the left edge and black at the centre, so the tall shape was narrowed
        // to fit and centred.
        assertEquals(listOf(0, Color.BLACK), listOf(bitmap.getPixel(1, bitmap.height / 2), bitmap.getPixel(bitmap.width / 2, bitmap.height / 2)))
    }

    @Test
    fun theDotsPackDrawsAnAppInItsPlainIconsColour() {
        // The "~dots~" key yields a DotsIconPack.
        val dots = hub.iconManager.createIconPack("~dots~")
        assertTrue(dots is DotsIconPack)
        val loader = hub.iconManager.createIconLoader()
        // This IconCache is filled by getIconInfo; the dots pack leaves the plain icon's colour in
        // its iconRes.
        val details = common.IconCache()
        val dotted = loader.getIconInfo(maps, details, dots, null, true)!!
        val plain = loader.getIconInfo(maps, common.IconCache(), null, null, true)!!
        assertEquals(plain.color, details.iconRes)
        assertNotEquals(0, details.iconRes)
        // The dotted PNG must differ from the app's own icon.
        assertFalse(dotted.bytes!!.contentEquals(plain.bytes!!))
    }

    @Test
    fun theReshapeSwitchPutsAPlateUnderAPlainIconOnlyAndNeverUnderAPacksIcon() {
        usePack()
        // Camera's package resolves its drawables from the launcher's own resources, so its icon
        // can be loaded.
        ShadowPackageManager.resources["org.example.camera"] = context.resources
        val list = LauncherStart.startHome(listOf("Maps", "Camera"), R.drawable.ic_phone_24dp).findViewById<RecyclerView>(R.id.recycler_view)
        // The plate is white; the pack's circle is black and the app's own icon grey.
        fun plated(label: String) = ((0 until list.childCount).map { list.getChildAt(it) }.first { it.findViewById<TextView>(R.id.item_label)?.text == label }
            .findViewById<ImageView>(R.id.item_icon).drawable as BitmapDrawable).bitmap.let { b -> (0 until b.width * b.height).any { b.getPixel(it % b.width, it / b.width) == Color.WHITE } }
        // Maps comes from the pack, so it has no plate; Camera is plain, so it is plated.
        assertEquals(listOf(false, true), listOf(plated("Maps"), plated("Camera")))
        // Picking shape 3 without the switch tile turns reshaping off, which removes Camera's
        // plate; Maps still has none.
        shapeDialog().selectionCallback!!(listOf(3))
        assertTrue(TestHub.idleUntil { !plated("Camera") })
        assertFalse(plated("Maps"))
    }
}
