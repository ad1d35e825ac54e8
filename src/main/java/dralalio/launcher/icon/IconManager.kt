/*
 * Keeps the launcher's icon settings (size, shape, round-icon flag, reshape flag and chosen icon
 * pack) in SharedPreferences and turns them into the values that icon loading uses. Every
 * IconLoader it creates gets the current density bucket and pixel size, and app icon bytes from a
 * loader are decoded into BitmapIconDrawable. The shape path lives in companion-level atomic
 * references, so all instances read the same mask. Each constructor seeds it from the stored path,
 * and setShapePath replaces it, stores it and starts a reload of all icons. The icon pack is built
 * lazily and reused until setIconPack stores a new package, which also clears the flag, drops
 * cached categories and reloads app icons.
 */
package dralalio.launcher.icon

import android.content.Context
import android.content.SharedPreferences
import android.content.pm.LauncherActivityInfo
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Path
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.util.DisplayMetrics
import android.view.View

import androidx.core.content.edit

import app.widget.BitmapIconDrawable
import app.widget.ErrorLog
import app.IconReloader
import app.IconReloader.Target
import app.ResourceCompat
import app.ResourceProvider
import app.ShapePathParser
import app.TintHelper
import common.IconCache

import dralalio.launcher.R
import dralalio.launcher.core.LauncherContext
import dralalio.launcher.core.SystemStateChecker
import dralalio.launcher.dialog.DialogControls
import dralalio.launcher.util.SwitchCaseException

import java.io.ByteArrayOutputStream
import java.io.IOException
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicReference

import kotlinx.coroutines.launch

/**
 * Pixel size and density are computed during construction from the stored size type, and
 * construction also overwrites the shared shape path.
 */
class IconManager(
	val context: Context,
	private val prefs: SharedPreferences,
	private val resourceProvider: ResourceProvider
) {
	/* INTERFACE */
	
	fun createIconLoader() = IconLoader(context, this, resourceProvider, this.density, this.pixelSize)
	
	/**
	 * The icon of one launchable app as the home list shows it: drawn by a fresh loader with the
	 * current pack and shape; plain icons get the shape plate while reshaping is on.
	 */
	fun getAppIconInfo(info: LauncherActivityInfo): IconFingerprint? =
		createIconLoader().getIconInfo(info, IconCache(), getIconPack(), null, true, shouldReshapeNonAdaptiveIcons())
	
	/**
	 * Null when no icon info comes back or its bytes do not decode to a bitmap.
	 */
	fun loadAppIcon(info: LauncherActivityInfo): Drawable? = decodeShapeBitmap(getAppIconInfo(info)?.bytes)
	
	private fun getIconSizeType() = prefs.getInt(PREF_ICON_SIZE_TYPE, getDefaultIconSizeType())
	
	fun getDefaultIconSizeType() = context.resources.getInteger(R.integer.default_icon_size_type)
	
	/**
	 * Density is derived from the new pixel size, so both change together; for example, a 100 px
	 * size gives DENSITY_XXHIGH (480).
	 */
	fun setIconSizeType(type: Int) {
		val old = pixelSize
		pixelSize = getIconPixelSize(type)
		density = getDensityBucket(pixelSize)
		// The stored icons are drawn again at the new size, and the home list with them.
		if (old != pixelSize) {
			IconReloader(dralalio.launcher.core.LauncherApplication.getOrCreateInstance(context), Target.ALL_ICONS).load()
		}
	}
	
	fun getUseRoundIcons() = prefs.getBoolean(PREF_USE_ROUND_ICONS, false)
	
	private fun getShapeType() = prefs.getInt(PREF_ICON_SHAPE, ICON_SHAPE_SQUIRCLE)
	
	fun getShapeNameRes() = getShapeNameResId(getShapeType())
	
	fun shouldReshapeNonAdaptiveIcons() = prefs.getBoolean(PREF_RESHAPE_NON_ADAPTIVE_ICONS, true)
	
	fun showShapeDialog(host: LauncherContext) {
		host.dialogHost.show(DialogControls<Int>(host) {
			// One loader per dialog build, shared by every option's icon lambda.
			val loader = host.iconManager.createIconLoader()
			
			setTitle(R.string.icon_shape)
			
			// The notice is shown only while an icon pack is active.
			if (getIconPack() != null) {
				setSummary(R.string.icon_shape_notice)
			}
			
			val availableTypes = listOf(ICON_SHAPE_CIRCLE, ICON_SHAPE_SQUIRCLE, ICON_SHAPE_ROUNDED_SQUARE, ICON_SHAPE_SYSTEM)
			
			for (type in availableTypes ){
				// Each shape maps to a preview drawable; the system shape has none, so its option
				// shows no icon.
				val px = when (type) {
					ICON_SHAPE_SQUIRCLE -> R.drawable.ic_squircle_24dp
					ICON_SHAPE_CIRCLE -> R.drawable.ic_circle_24dp
					ICON_SHAPE_ROUNDED_SQUARE -> R.drawable.ic_rounded_rectangle_24dp
					ICON_SHAPE_SYSTEM -> null
					else -> throw SwitchCaseException(getShapeType())
				}
				
				addOption(
					value = type,
					text = getShapeNameResId(type),
					summary = if (type == ICON_SHAPE_SQUIRCLE) R.string.option_default else 0,
					icon = {
						if (px == null) {
							null
						}
						else {
							val it = ResourceCompat.getDrawable(context, px)
							TintHelper.setTint(it, ResourceCompat.getColor(context, R.color.on_background_light))
							// The preview is tinted first and then badged for the user handle from
							// the host's database access.
							loader.createBadgedDrawable(it, host.dbAccess.getUserHandle())
						}
					}
				)
			}
			
			// The current shape and reshape flag are captured so the callback can skip the write
			// when nothing changed.
			val shape = getShapeType()
			setSelected(shape)
			
			val reshape = shouldReshapeNonAdaptiveIcons()
			
			// Int.MIN_VALUE marks the reshape switch among the selected values
			addSwitch(
				value = Int.MIN_VALUE,
				text = R.string.icon_shape_reshape_toggle_title,
				summary = R.string.icon_shape_reshape_toggle_summary,
				default = reshape
			)
			
			setOnSelected { selectedValues ->
				val newReshape = selectedValues.contains(Int.MIN_VALUE)
				// Shape options and the switch share one set of Int values, so the shape is the
				// first selected value that is not the sentinel.
				val newShape = selectedValues.first { it != Int.MIN_VALUE }
				
				if (shape == newShape && reshape == newReshape) {
					return@setOnSelected
				}
				
				host.prefs.edit { putInt(PREF_ICON_SHAPE, newShape) }
				host.prefs.edit { putBoolean(PREF_RESHAPE_NON_ADAPTIVE_ICONS, newReshape) }
				
				// The force is needed because toggling only the reshape flag leaves the path
				// string equal, and setShapePath would otherwise return before reloading.
				setShapePath(host, forced = true)
			}
		})
	}
	
	fun getDensity() = density
	
	fun getIconPackPackage() = prefs.getString(PREF_ICON_PACK_PACKAGE, null)
	
	val selectedPackage: String? get() = getIconPackPackage()
	
	/**
	 * After a reset, the first caller builds the pack from the stored package; later calls return
	 * the cached result, null included, and synchronized stops two threads from building it at
	 * once.
	 */
	fun getIconPack() = synchronized(this) {
		if (iconPackLoaded.getAndSet(true)) {
			iconPack
		}
		else {
			val it = createIconPack(getIconPackPackage())
			iconPack = it
			it
		}
	}
	
	fun clearSelection(host: LauncherContext, info: IconPackInfo?) = setIconPack(host, info)
	
	/**
	 * A null info stores null under both keys, which removes the pack selection.
	 */
	fun setIconPack(host: LauncherContext, info: IconPackInfo?) {
		prefs.edit {
			putString(PREF_ICON_PACK_PACKAGE, info?.packageName)
			putString(PREF_ICON_PACK_LABEL, info?.label)
		}
		// Cleared after the write, so a rebuild reads the new package.
		iconPackLoaded.set(false)
		
		clearCategories()
		
		IconReloader(host, Target.APP_ICONS_WITHOUT_LAUNCHER_ICON).load()
	}
	
	/**
	 * Categories are kept for the current pack only, so data from any other package gets null.
	 */
	fun getCategories(data: IconPackData) = when (getIconPackPackage()) {
		data.packageName -> iconCategories
		else -> null
	}
	
	fun setCategories(data: IconPackData, categories: List<IconCategory>) {
		// Categories for a package that is not the stored pack are dropped.
		if (getIconPackPackage() == data.packageName) {
			iconCategories = categories
		}
	}
	
	fun getIconPack(packageName: String?) = createIconPack(packageName)
	
	/**
	 * A null package means no pack, and "~dots~" selects the built-in DotsIconPack. Any exception
	 * while loading another package yields null.
	 */
	fun createIconPack(packageName: String?): BaseIconPack? = if (packageName == null) {
		null
	}
	else if (packageName == "~dots~") {
		DotsIconPack(context)
	}
	else {
		try {
			IconPackManager.loadIconPack(context, packageName)
		}
		catch (ignore: Exception) {
			null
		}
	}
	
	fun setIconPackFromSettings(host: LauncherContext) {
		// Only the system shape depends on the platform mask, so only then is the path recomputed.
		// setShapePath returns early when it has not changed.
		if (getShapeType() == ICON_SHAPE_SYSTEM) {
			setShapePath(host)
		}
	}
	
	fun scaleIconView(view: View) {
		// For example, a pixelSize of 144 gives 144 * 0.9167 = 132.0048, which is truncated to
		// 132.
		val its = (pixelSize * 0.9167).toInt()
		setViewSize(view, its)
	}
	
	fun setShapePath(host: LauncherContext, forced: Boolean = false) {
		val old = shapePathString.get()
		// The cached string is compared with the one the stored shape produces now.
		val new = getShapePathString()
		
		if (old == new && !forced) {
			return
		}
		
		// The following steps run in order: store the string, publish it, parse it, then reload,
		// so reloaded icons see the new path.
		SystemStateChecker.updateLastUpdatedTime(host)
		
		prefs.edit { putString(PREF_ADAPTIVE_ICON_SHAPE_PATH, new) }
		shapePathString.set(new)
		shapePath.set(ShapePathParser.parse(new))
		
		// The reload of all icons is launched through the host rather than run on the calling
		// thread.
		host.launch { IconReloader(host, Target.ALL_ICONS, false).load() }
	}
	
	/* IMPLEMENTATION */
	
	private var iconPack: BaseIconPack? = null
	
	private var iconCategories: List<IconCategory>? = null
	
	/**
	 * False means the next getIconPack call rebuilds the pack from preferences.
	 */
	private val iconPackLoaded = AtomicBoolean(false)
	
	/**
	 * Declared before density because density is derived from it during construction.
	 */
	private var pixelSize = getIconPixelSize(getIconSizeType())
	
	private var density = getDensityBucket(pixelSize)
	
	private fun clearCategories() {
		iconCategories = null
	}
	
	/**
	 * Fixed shapes are path data in a 100 by 100 box; the system case uses the platform mask when
	 * one exists.
	 */
	private fun getShapePathString() = when (getShapeType()) {
		ICON_SHAPE_SYSTEM -> getSystemShapePath(context)
		ICON_SHAPE_CIRCLE -> "M50 0A50 50,0,1,1,50 100A50 50,0,1,1,50 0"
		ICON_SHAPE_SQUIRCLE -> "M50,0 C10,0 0,10 0,50 0,90 10,100 50,100 90,100 100,90 100,50 100,10 90,0 50,0 Z"
		ICON_SHAPE_ROUNDED_SQUARE -> "M50,0L80,0 A20,20,0,0 1 100,20 L100,80 A20,20,0,0 1 80,100 L20,100 A20,20,0,0 1 0,80 L 0,20 A20,20,0,0 1 20,0z"
		else -> throw SwitchCaseException(getShapeType())
	}
	
	companion object {
		/**
		 * Bitmap-backed drawables hand back their own bitmap; anything else is drawn onto a new
		 * ARGB_8888 bitmap.
		 */
		fun drawableToBitmap(drawable: Drawable?): Bitmap? {
			if (drawable == null) {
				return null
			}
			
			if (drawable is BitmapIconDrawable) {
				return drawable.bitmap
			}
			
			if (drawable is BitmapDrawable) {
				drawable.bitmap?.let { return it }
			}
			
			return when {
				// Intrinsic sizes are non-positive when a drawable has none, in which case a 1 by
				// 1 bitmap is used.
				drawable.intrinsicWidth > 0 && drawable.intrinsicHeight > 0 -> Bitmap.createBitmap(drawable.intrinsicWidth, drawable.intrinsicHeight, Bitmap.Config.ARGB_8888)
				else -> Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)
			}?.let { bitmap ->
				val canvas = Canvas(bitmap)
				// The bounds are set on the passed drawable itself and stay changed after the
				// call.
				drawable.setBounds(0, 0, canvas.width, canvas.height)
				drawable.draw(canvas)
				bitmap
			}
		}
		
		fun bitmapToPng(bitmap: Bitmap) = try {
			// The initial buffer capacity is 4 bytes per pixel; for example, a 192 by 192 bitmap
			// starts at 147456 bytes and grows if needed.
			val baos = ByteArrayOutputStream(bitmap.width * bitmap.height * 4)
			// PNG is lossless, so the quality value of 100 has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos)
			baos.flush()
			baos.close()
			baos.toByteArray()
		}
		catch (e: IOException) {
			ErrorLog.log(e, "Could not write bitmap")
			null
		}
		
		fun fromBytes(data: ByteArray?) = decodeShapeBitmap(data)
		
		/**
		 * The result is null for null data, when decoding throws, or when BitmapFactory returns
		 * null for bytes it cannot read.
		 */
		fun decodeShapeBitmap(data: ByteArray?) = when {
			data == null -> null
			else -> try {
				BitmapFactory.decodeByteArray(data, 0, data.size, null)
			}
			catch (ignore: Exception) {
				null
			}.let { bitmap ->
				when {
					bitmap != null -> BitmapIconDrawable(bitmap)
					else -> null
				}
			}
		}
		
		// smallest density whose 48dp icon is at least pxSize pixels, else the highest one
		fun getDensityBucket(pxSize: Int): Int {
			val densities = intArrayOf(DisplayMetrics.DENSITY_LOW, DisplayMetrics.DENSITY_MEDIUM, DisplayMetrics.DENSITY_TV, DisplayMetrics.DENSITY_HIGH, DisplayMetrics.DENSITY_XHIGH, DisplayMetrics.DENSITY_XXHIGH, DisplayMetrics.DENSITY_XXXHIGH)
			var bucket = DisplayMetrics.DENSITY_XXXHIGH
			
			// The loop walks from highest to lowest, and each qualifying density overwrites
			// bucket, so the smallest one wins. For example, with pxSize 100, XXHIGH gives 480 *
			// 48 / 160 = 144 ≥ 100 but XHIGH gives 96, so the result is 480. Above 192 px nothing
			// qualifies and XXXHIGH stays.
			for (i in densities.size - 1 downTo 0) {
				val dpSize = 48f
				val size = densities[i] * dpSize / DisplayMetrics.DENSITY_MEDIUM
				
				if (size >= pxSize) {
					bucket = densities[i]
				}
			}
			
			return bucket
		}
		
		fun parseShapePath() = ShapePathParser.parse(getShapePathStringRef().get())
		
		fun getShapePathStringRef() = shapePathString
		
		fun getShapePathValue() = shapePath.get()
		
		/**
		 * Companion fields are shared by every IconManager; the constructor's init and
		 * setShapePath are the only writers here.
		 */
		private val shapePathString = AtomicReference<String>()
		
		private val shapePath = AtomicReference<Path>()
		
		private const val PREF_ICON_SIZE_TYPE = "dralalio.launcher.key.ICON_SIZE_TYPE"
		private const val PREF_USE_ROUND_ICONS = "dralalio.launcher.key.USE_ROUND_ICONS"
		private const val PREF_ICON_SHAPE = "dralalio.launcher.key.ICON_SHAPE"
		private const val PREF_RESHAPE_NON_ADAPTIVE_ICONS = "dralalio.launcher.key.RESHAPE_NON_ADAPTIVE_ICONS"
		private const val PREF_ICON_PACK_PACKAGE = "dralalio.launcher.key.ICON_PACK_PACKAGE"
		private const val PREF_ICON_PACK_LABEL = "dralalio.launcher.key.ICON_PACK_LABEL"
		private const val PREF_ADAPTIVE_ICON_SHAPE_PATH = "dralalio.launcher.key.ADAPTIVE_ICON_SHAPE_PATH"
		
		private const val ICON_SHAPE_SYSTEM = 1
		private const val ICON_SHAPE_CIRCLE = 2
		private const val ICON_SHAPE_SQUIRCLE = 3
		private const val ICON_SHAPE_ROUNDED_SQUARE = 4
		
		private const val ICON_SIZE_A = -1
		private const val ICON_SIZE_B = 0
		private const val ICON_SIZE_C = 1
		private const val ICON_SIZE_D = 2
		private const val ICON_SIZE_E = 3
		private const val ICON_SIZE_F = 4
		private const val ICON_SIZE_G = 5
		private const val ICON_SIZE_H = 6
	}
	
	/**
	 * getIdentifier returns 0 when the platform has no such resource, and getSystemShapePath then
	 * falls back to the circle path.
	 */
	private val maskResId = Resources.getSystem().getIdentifier("config_icon_mask", "string", "android")
	
	init {
		// Without a stored path, the default is the squircle string, the same one
		// ICON_SHAPE_SQUIRCLE produces.
		val path = prefs.getString(PREF_ADAPTIVE_ICON_SHAPE_PATH, null)
			?: "M50,0 C10,0 0,10 0,50 0,90 10,100 50,100 90,100 100,90 100,50 100,10 90,0 50,0 Z"
		shapePathString.set(path)
		shapePath.set(ShapePathParser.parse(path))
	}
	
	private fun getSystemShapePath(context: Context) = when (maskResId) {
		0 -> "M50 0A50 50,0,1,1,50 100A50 50,0,1,1,50 0"
		else -> context.resources.getString(maskResId)
	}
	
	/**
	 * Maps the eight size codes, -1 through 6, to dimension resources; any other code throws.
	 */
	fun getIconPixelSize(size: Int): Int {
		val res = when (size) {
			ICON_SIZE_A -> R.dimen.app_icon_size_a
			ICON_SIZE_B -> R.dimen.app_icon_size_b
			ICON_SIZE_C -> R.dimen.app_icon_size_c
			ICON_SIZE_D -> R.dimen.app_icon_size_d
			ICON_SIZE_E -> R.dimen.app_icon_size_e
			ICON_SIZE_F -> R.dimen.app_icon_size_f
			ICON_SIZE_G -> R.dimen.app_icon_size_g
			ICON_SIZE_H -> R.dimen.app_icon_size_h
			else -> throw SwitchCaseException(size)
		}
		
		return context.resources.getDimensionPixelSize(res)
	}
	
	private fun getShapeNameResId(shape: Int) = when (shape) {
		ICON_SHAPE_SYSTEM -> R.string.icon_shape_system
		ICON_SHAPE_CIRCLE -> R.string.icon_shape_circle
		ICON_SHAPE_SQUIRCLE -> R.string.icon_shape_squircle
		ICON_SHAPE_ROUNDED_SQUARE -> R.string.icon_shape_rounded_square
		else -> throw SwitchCaseException(shape)
	}
	
	/**
	 * Sets width and height to the same size, pixelSize by default, and assigns the params back so
	 * the view picks them up.
	 */
	fun setViewSize(view: View, size: Int = pixelSize) {
		view.layoutParams = view.layoutParams.apply {
			this.height = size
			this.width = size
		}
	}
}
