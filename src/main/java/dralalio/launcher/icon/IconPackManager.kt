/*
 * Lists the installed icon-pack apps, shows a picker for the selected pack or for one app's or
 * shortcut's icon, and stores custom icons in the database. loadIconPacks gathers the packs and
 * showIconPackPicker adds the special "~none~", "~reset~" and "~more~" entries before handing the
 * list to IconPackDialogFactory. setCustomIcon does its database work on the IO dispatcher and
 * collects the edits in an IconChange, which is applied once the code is back on the launching
 * context. The purchase and pack-change callbacks clear the selection when the selected pack is
 * gone or is pro-only without a purchase. The companion parses a pack's "appfilter" XML into a map
 * from component to drawable name.
 */
package dralalio.launcher.icon

import android.content.ComponentName
import android.content.Context
import android.os.UserHandle
import android.content.Intent
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.content.res.Resources
import android.net.Uri
import android.text.TextUtils
import android.util.ArrayMap
import android.util.Xml
import android.view.View
import dralalio.launcher.R
import dralalio.launcher.core.LauncherContext
import dralalio.launcher.dialog.ConfirmDialog
import dralalio.launcher.purchase.FeatureFlags
import dralalio.launcher.purchase.PurchaseManager
import dralalio.launcher.shortcut.DeepShortcutInfo
import dralalio.launcher.shortcut.ShortcutIconFactory
import dralalio.launcher.util.IconUploadScheduler
import dralalio.launcher.util.LinkHelper
import dralalio.launcher.util.SwitchCaseException
import common.AppIconUpdater
import common.AppShortcutInfo
import common.ComponentKey
import common.IconChange
import common.ObserverBase
import common.ShortcutInfo
import common.logError
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserException
import org.xmlpull.v1.XmlPullParserFactory
import java.io.IOException

/**
 * Building this object registers it with the database observer and passes it to the purchase
 * manager, so each instance starts receiving callbacks as soon as it exists.
 */
class IconPackManager(private val host: LauncherContext) : ObserverBase(arrayOf<Int>()), PurchaseManager.Listener {
	private val context = host.context
	private val iconManager = host.iconManager

	init {
		host.dbObserver.addObserver(this)
		host.purchaseManager.checkText(this, true)
	}

	fun showIconPackPicker(icon: ShortcutInfo? = null) {
		val packs = loadIconPacks()
		val selected: String? = iconManager.selectedPackage
		applyCurrentSelection(packs, selected)
		// "~none~" is offered in the global picker, or for an app while a pack is selected. Deep
		// shortcuts never get it. Each entry is inserted at index 0 and "~reset~" goes in last, so
		// an app with a custom icon and a selected pack shows [~reset~, ~none~, ~dots~, packs…,
		// ~more~].
		if (icon == null || icon is AppShortcutInfo && selected != null) {
			val label = when (icon) {
				null -> context.getString(R.string.icon_pack_none)
				else -> context.getString(R.string.edit_icon_no_icon_pack)
			}
			packs.add(0, IconPackInfo("~none~", label))
		}
		if (icon != null && icon.hasCustomIcon) {
			packs.add(0, IconPackInfo("~reset~", context.getString(R.string.edit_reset_icon)))
		}
		packs.add(IconPackInfo("~more~", context.getString(R.string.dialog_button_get_more_icon_packs)))
		IconPackDialogFactory(host, packs, this, icon, selected ?: "~none~").show()
	}

	/**
	 * Does nothing when no pack is selected. Otherwise it clears the selection when the stored
	 * package is missing from the freshly loaded list, or when that pack is pro-only and no
	 * purchase is held.
	 */
	private fun applyCurrentSelection(packs: List<IconPackInfo>, selected: String?) {
		if (selected == null) return
		val currentPack = packs.find { it.packageName == selected }
		if (currentPack == null || currentPack.isProOnly && !host.purchaseManager.state.isPurchased) {
			iconManager.clearSelection(host, null)
		}
	}

	fun showGetMoreDialog() {
		host.dialogManager.showDialog { val dialog = this
			dialog.setTitleText(R.string.dialog_title_get_more_icon_packs)
			dialog.setContent(R.string.dialog_no_icon_pack_text)
			dialog.setPositive(R.string.dialog_no_icon_pack_positive) { dialog: ConfirmDialog, v: View ->
				val query = dialog.context.getString(R.string.pref_icon_pack)
				LinkHelper.openUrl(dialog.activity, "market://search?q=${Uri.encode(query)}&c=apps", v)
			}
			dialog.setCancelButton()
		}
	}

	private fun containsPackage(packageName: String, infos: List<ShortcutInfo>): Boolean {
		// Only AppShortcutInfo entries can match. Any other ShortcutInfo in the list never counts,
		// even if it belongs to the same package.
		return infos.any { it is AppShortcutInfo && it.componentKey.packageName == packageName }
	}

	private fun loadIconPacks(): MutableList<IconPackInfo> {
		// Look for all activities capable of defining an icon pack.
		val set = HashSet<IconPackInfo>()
		val pm = context.getPackageManager()
		val allInfos = ArrayList<ResolveInfo>()
		// Each action in the resource array is queried separately. One activity can answer several
		// actions, so the results are collected into a set.
		for (action in context.getResources().getStringArray(R.array.icon_pack_launchers)) {
			allInfos.addAll(pm.queryIntentActivities(Intent(action), PackageManager.GET_META_DATA))
		}
		// Fill in a list of available packs.
		for (info in allInfos) {
			val pkg = info.activityInfo.packageName
			try {
				val appInfo = pm.getApplicationInfo(pkg, PackageManager.GET_META_DATA)
				val label = pm.getApplicationLabel(appInfo)
				if (!TextUtils.isEmpty(label)) {
					set.add(IconPackInfo(pkg, label.toString()))
				}
			} catch (e: PackageManager.NameNotFoundException) {
			}

		}
		val packs = set.toMutableList()
		// Sorting uses String.compareTo, with a null label treated as "". The order is
		// case-sensitive, so "Zed" sorts before "apple".
		packs.sortWith(Comparator { p1, p2 -> p1.label.orEmpty().compareTo(p2.label.orEmpty()) })
		// The built-in "~dots~" entry is added after sorting so that it stays first.
		packs.add(0, IconPackInfo("~dots~", context.getString(R.string.icon_pack_dots), true))
		return packs
	}

	override fun onPurchaseStateChanged(restored: List<ShortcutInfo>, purchased: List<ShortcutInfo>, canceled: List<ShortcutInfo>) {
		// With no pack selected there is nothing to check. The selection is cleared only when the
		// selected pack's app is among the canceled items.
		val currentPack = iconManager.selectedPackage ?: return
		if (purchased.isNotEmpty()) {
			containsPackage(currentPack, purchased)
		}
		if (canceled.isNotEmpty() && containsPackage(currentPack, canceled)) {
			iconManager.clearSelection(host, null)
		}
	}

	/**
	 * A null customIcon means reset: the branches rewrite the row without a custom icon, and the
	 * stored custom icon for this key and the current selection is deleted.
	 */
	fun setCustomIcon(icon: ShortcutInfo, customIcon: CustomIcon?) {
		host.launch {
			val change = withContext(Dispatchers.IO) {
				IconChange(host).also { change ->
					val customIconDao = host.database.customIconDao
					val source = customIcon as? AppCustomIcon
					val oldPackageName = source?.app?.packageName
					// The same "~none~" fallback is used when reading in getAppShortcutInfo, so
					// stored custom icons are tied to whichever pack was selected when they were
					// saved.
					val selected = iconManager.selectedPackage ?: "~none~"
					when (icon) {
						is AppShortcutInfo -> {
							val appDao = host.database.appDao
							val iconUpdater = AppIconUpdater(host)
							val component = icon.componentName
							val launcherInfo = host.iconPack.getLauncherInfo(component)
							// Apps for which the current icon pack returns no launcher info are
							// left untouched. The delete and the upload further down still run.
							if (launcherInfo != null) {
								try {
									val app = appDao.find(icon.key.id)
									if (app != null) {
										iconUpdater.updateIcon(launcherInfo, app, customIcon)
										appDao.update(app)
										change.add(IconChange.AppUpdate(icon, app), false)
										if (customIcon != null) {
											customIconDao.save(icon.key, customIcon.packageName, oldPackageName,
													app.icon, app.iconColor, selected)
										}
									}
								} catch (e: Exception) {
									// Errors are logged here instead of escaping, so the delete
									// and the upload enqueue below still run.
									e.logError()
								}
							}
						}
						is DeepShortcutInfo -> {
							val shortcutDao = host.database.shortcutDao
							val componentKey = icon.componentKey
							val iconFactory = ShortcutIconFactory(host)
							try {
								val shortcut = shortcutDao.findByKey(icon.key.id)
								if (shortcut != null) {
									// A pack can supply a shortcut icon only if its icon pack
									// implements ShortcutIconProvider. Any other customIcon type
									// gives a null drawable, and then a null bitmap is applied.
									val drawable = when (customIcon) {
										is PackCustomIcon -> (iconManager.getIconPack(customIcon.packageName) as? ShortcutIconProvider)
												?.getShortcutIcon(shortcut)
										is AppCustomIcon -> customIcon.drawable
										else -> null
									}
									val bitmap = if (drawable != null) {
										iconFactory.iconLoader.wrapIcon(drawable, componentKey.user, false, true)
									} else {
										null
									}
									iconFactory.applyIcon(shortcut, bitmap, host.iconPack)
									shortcutDao.update(shortcut)
									change.add(IconChange.ShortcutUpdate(icon, shortcut), false)
									// A custom icon is saved only when a bitmap was actually
									// produced. A pack that returns no shortcut icon leaves
									// nothing stored.
									if (customIcon != null && bitmap != null) {
										customIconDao.save(icon.key, customIcon.packageName, oldPackageName,
												bitmap.bytes, bitmap.color, selected)
									}
								}
							} catch (e: Exception) {
								e.logError()
							}
						}
						else -> throw SwitchCaseException(icon.toString())
					}
					if (customIcon == null) {
						customIconDao.delete(icon.key, selected)
					}
					// This is queued on every call, including resets and calls where no database
					// row was found.
					IconUploadScheduler.enqueueIconUpload(context)
				}
			}
			// This runs after withContext returns, back on the coroutine's original context, so
			// the collected updates are applied there and not on the IO thread.
			change.apply()
		}
	}

	fun scheduleIconUpdate(icon: ShortcutInfo, pack: IconPackData) {
		host.taskRunner.post(SelectCustomIconScreen(host, pack, icon), true)
	}

	/** Makes [info] the launcher's icon pack, as an icon pack app asks for. */
	fun applyIconPack(host: LauncherContext, info: IconPackInfo) = iconManager.setIconPack(host, info)

	/** The app [component] of [user] as its stored App row, marked when it has a custom icon; null without a row. */
	fun getAppShortcutInfo(component: ComponentName, user: UserHandle): AppShortcutInfo? {
		// App rows are keyed by the user's serial number rather than by the UserHandle itself.
		val serial = host.dbAccess.getSerialNumber(user)
		val id = host.database.appDao.getShortcutId(component.packageName, component.className, serial) ?: return null
		return AppShortcutInfo(id, ComponentKey(component, user)).apply {
			hasCustomIcon = host.database.customIconDao.getItem(id, 0, iconManager.selectedPackage ?: "~none~") != null
		}
	}

	/** "Edit icon" of an app's options: the picker for that app's icon, once its App row is found. */
	fun editIcon(component: ComponentName, user: UserHandle) {
		// The database lookup runs on IO and the picker is shown afterwards on the launching
		// context. If no App row is found, nothing is shown.
		host.launch {
			val app = withContext(Dispatchers.IO) { getAppShortcutInfo(component, user) } ?: return@launch
			showIconPackPicker(app)
		}
	}

	fun resetCustomIcon(icon: ShortcutInfo) {
		setCustomIcon(icon, null)
	}

	fun getIconPackLabel(): String {
		val preferences = host.preferences
		// This is the label stored in preferences. When none is stored, it falls back to the same
		// "none" string that the picker uses.
		val label = preferences.getString("dralalio.launcher.key.ICON_PACK_LABEL", null)
		return label ?: context.getString(R.string.icon_pack_none)
	}

	/**
	 * Reloads the installed packs and rechecks the current selection against them, so a pack that
	 * was uninstalled or became unavailable is deselected.
	 */
	override fun onIconPacksChanged(flags: FeatureFlags) {
		val packs = loadIconPacks()
		applyCurrentSelection(packs, iconManager.selectedPackage)
	}

	companion object {
		@Throws(IOException::class, XmlPullParserException::class)
		fun loadIconPack(context: Context, packageName: String): BaseIconPack? {
			val res = getPackResources(context, packageName)
			if (res != null) {
				val xml = openXml(context, res, packageName, "appfilter")
				val map = ArrayMap<String, String>()
				var iconBack: String? = null
				var iconUpon: String? = null
				var iconMask: String? = null
				var scale = 1.0f
				// A null parser skips the loop entirely. Only start tags are handled.
				while (xml != null && xml.next() != XmlPullParser.END_DOCUMENT) {
					if (xml.eventType != XmlPullParser.START_TAG) {
						continue
					}
					val name = xml.name ?: continue
					// Errors are swallowed per tag. A missing or non-numeric "factor" throws here
					// and leaves the scale at its earlier value. An "item" needs both attributes,
					// and a repeated component keeps the last drawable.
					try {
						when (name) {
							"iconback" -> iconBack = readImageAttribute(xml)
							"iconupon" -> iconUpon = readImageAttribute(xml)
							"iconmask" -> iconMask = readImageAttribute(xml)
							"scale" -> scale = xml.getAttributeValue(null, "factor").toFloat()
							"item" -> {
								val component = xml.getAttributeValue(null, "component")
								val drawable = xml.getAttributeValue(null, "drawable")
								if (drawable != null && component != null) {
									map[component] = drawable
								}
							}
						}
					} catch (ignored: Exception) {
					}

				}
				// Closing the parser also closes the asset stream it reads.
				(xml as? AutoCloseable)?.close()
				return BaseIconPack(context, res, packageName, map, iconBack, iconUpon, iconMask, scale)
			}
			return null
		}

		/**
		 * Returns the first attribute present, in the order img, img0, img1, img2, img3. A tag
		 * carrying only img1 and img2 yields img1's value, and a tag with none of them yields
		 * null.
		 */
		private fun readImageAttribute(xml: XmlPullParser): String? {
			var value = xml.getAttributeValue(null, "img")
			if (value == null) {
				value = xml.getAttributeValue(null, "img0")
			}
			if (value == null) {
				value = xml.getAttributeValue(null, "img1")
			}
			if (value == null) {
				value = xml.getAttributeValue(null, "img2")
			}
			if (value == null) {
				value = xml.getAttributeValue(null, "img3")
			}
			return value
		}

		/**
		 * Any failure, such as the package not being installed, is swallowed and yields null.
		 */
		fun getPackResources(context: Context, packageName: String): Resources? {
			try {
				return context.packageManager.getResourcesForApplication(packageName)
			} catch (e: Exception) {
			}

			return null
		}

		fun openXml(context: Context, res: Resources, packageName: String, xmlName: String): XmlPullParser? {
			try {
				// The compiled XML resource is preferred. An id of 0 means the pack has no such
				// resource, so the "<name>.xml" file in its assets is parsed as UTF-8 instead. A
				// missing package returns null silently. A missing asset or bad XML is logged and
				// also returns null.
				val id = res.getIdentifier(xmlName, "xml", packageName)
				if (id != 0) {
					return context.packageManager.getXml(packageName, id, null)
				}

				// Fall back to the XML file in the pack's assets
				val factory = XmlPullParserFactory.newInstance()
				val parser = factory.newPullParser()
				val asset = res.assets.open(xmlName + ".xml")
				parser.setInput(asset, Xml.Encoding.UTF_8.toString())
				return parser
			} catch (e: PackageManager.NameNotFoundException) {
			} catch (e: IOException) {
				e.logError()
			} catch (e: XmlPullParserException) {
				e.logError()
			}

			return null
		}
	}
}
