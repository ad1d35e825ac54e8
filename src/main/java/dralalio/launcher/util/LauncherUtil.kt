package dralalio.launcher.util

import android.annotation.SuppressLint
import android.app.Activity
import android.app.ActivityOptions
import android.app.AlarmManager
import android.app.PendingIntent
import android.appwidget.AppWidgetProviderInfo
import android.content.ActivityNotFoundException
import android.content.ClipData
import android.content.ClipboardManager
import android.content.ComponentName
import android.content.ContentResolver
import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.LauncherApps
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Build
import android.os.Bundle
import android.os.DeadObjectException
import android.os.Environment
import android.os.Looper
import android.os.Parcelable
import android.os.PowerManager
import android.os.TransactionTooLargeException
import android.os.VibrationEffect
import android.os.Vibrator
import android.provider.Settings
import android.text.TextUtils
import android.view.View
import android.widget.FrameLayout
import android.widget.RemoteViews
import android.widget.Toast

import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability

import common.ErrorReporter
import common.addLaunchFlags
import common.getScreenBounds
import common.getVersionCodeCompat
import common.logError
import common.setNewTask

import dralalio.launcher.R
import dralalio.launcher.core.AppCore
import dralalio.launcher.ui.FakeActivity
import dralalio.launcher.ui.HomeActivity

import java.io.File
import java.util.Collections

import kotlin.system.exitProcess

import kotlinx.coroutines.delay

object LauncherUtil {

    /** [lazy] under the name the list items use for their UI-thread values. */
    fun <T> lazyUi(initializer: () -> T): Lazy<T> = lazy(initializer)

    // Launches the home intent while the fake home activity is temporarily enabled.
    private fun launchHomeViaFakeActivity(context: Context) {
        try {
            // Enable the fake home activity
            val pm = context.packageManager
            val pkg = ComponentName(context, FakeActivity::class.java)
            // Enabling the component changes the set of HOME handlers the system sees while the
            // home intent below is resolved. It is reset to its default state right afterwards.
            pm.setComponentEnabledSetting(
                pkg,
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                PackageManager.DONT_KILL_APP
            )

            // Start home activity
            val intent = Intent("android.intent.action.MAIN")
                .addCategory("android.intent.category.HOME")
            context.startActivity(intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK))

            // Disable it again
            pm.setComponentEnabledSetting(
                pkg,
                PackageManager.COMPONENT_ENABLED_STATE_DEFAULT,
                PackageManager.DONT_KILL_APP
            )
        } catch (e: ActivityNotFoundException) {
            ErrorReporter.handleActivityNotFound(context)
        } catch (e: Exception) {
            // Any other failure shows the same not-found error and is also logged.
            ErrorReporter.handleActivityNotFound(context)
            ErrorReporter.logException(e)
        }
    }
    /**
     * Returns the system property value for the specified key, an empty string if it is unset,
     * or null if it could not be read.
     */
    private fun getSystemProperty(key: String): String? {
        try {
            val cls = Class.forName("android.os.SystemProperties")
            val method = cls.getDeclaredMethod("get", String::class.java)
            val ret = method.invoke(null, key) as String?
            return if (ret == null || ret.length == 0) "" else ret
        } catch (e: Exception) {
            ErrorReporter.logException(e)
        }
        return null
    }

    private fun getBooleanSetting(contentResolver: ContentResolver, key: String): Boolean? {
        return try {
            // Any stored value other than 1 counts as off.
            Settings.System.getInt(contentResolver, key) == 1
        } catch (e: Settings.SettingNotFoundException) {
            null
        }
    }

    private val isHuawei: Boolean
        get() = Build.MANUFACTURER.equals("huawei", ignoreCase = true)

    private fun isVibrationEnabled(context: Context): Boolean {
        val contentResolver = context.contentResolver

        // vibrate_on takes precedence. haptic_feedback_enabled is consulted only when vibrate_on
        // is absent, and vibration counts as enabled when neither setting exists.
        val vibrateOn = getBooleanSetting(contentResolver, "vibrate_on")
        if (vibrateOn != null) return vibrateOn

        val hapticFeedback =
            getBooleanSetting(contentResolver, "haptic_feedback_enabled")

        return hapticFeedback ?: true
    }

    fun getPackageVersion(packageManager: PackageManager, packageName: String): Long = try {
        val packageInfo = packageManager.getPackageInfo(packageName, 0)
        packageInfo.getVersionCodeCompat()
    } catch (e: PackageManager.NameNotFoundException) {
        // A missing package reports version 0.
        0L
    }

    fun getPinItemRequest(intent: Intent): LauncherApps.PinItemRequest? {
        // Returns null when the extra is absent or of another type.
        return intent.getParcelableExtra<Parcelable>(LauncherApps.EXTRA_PIN_ITEM_REQUEST) as? LauncherApps.PinItemRequest
    }

    fun getApplicationInfo(packageManager: PackageManager, packageName: String): ApplicationInfo? = try {
        packageManager.getPackageInfo(packageName, 0).applicationInfo
    } catch (e: PackageManager.NameNotFoundException) {
        null
    }

    fun isPlayServicesAvailable(context: Context) = GoogleApiAvailability.getInstance()
        .isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS

    fun copyToClipboard(context: Context, text: CharSequence) {
        val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        val data = ClipData.newPlainText(text, text)
        clipboard.setPrimaryClip(data)
        Toast.makeText(context, R.string.dialog_debug_copied_text_confirmation, Toast.LENGTH_SHORT).show()
    }

    /**
     * The list must already be sorted by comparator, or binarySearch results are undefined. Each
     * element of other removes at most one match, so a duplicate in other removes one more equal
     * element. Removing entries keeps the list sorted.
     */
    fun <T> MutableList<T>.removeAllSorted(
        other: List<T>,
        comparator: java.util.Comparator<in T>,
    ) {

        for (value in other) {
            val index = Collections.binarySearch(this, value, comparator)
            if (index >= 0) removeAt(index)
        }
    }

    /**
     * Reverses the negative encoding of Collections.binarySearch, -(insertion point) - 1. For
     * example, -1 gives 0 and -3 gives 2, while non-negative values pass through. Int.MIN_VALUE
     * maps to Int.MAX_VALUE without overflow.
     */
    fun insertionPoint(value: Int) = if (value >= 0) value else -value - 1

    fun vibrate(context: Context): Boolean {
        if (!isVibrationEnabled(context)) return false

        val vibrator = context.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
        if (!vibrator.hasVibrator()) return false

        // The predefined click is preferred, then the waveform, then a plain 30 ms pulse.
        if (FeatureFlags.supportsPredefinedEffects) {
            vibrator.vibrate(VibrationEffect.createPredefined(VibrationEffect.EFFECT_CLICK))
        } else if (FeatureFlags.supportsWaveformEffects) {
            // Alternating off and on timings in ms: off 0, on 10, off 20, on 30, 60 ms in total.
            // The -1 means the pattern does not repeat.
            vibrator.vibrate(VibrationEffect.createWaveform(longArrayOf(0, 10, 20, 30), -1))
        } else {
            vibrator.vibrate(30)
        }

        return true
    }

    fun sendPendingIntent(
            context: Context,
            view: View,
            pendingIntent: PendingIntent?,
            fillInIntent: Intent? = null,
    ): Boolean {
        if (pendingIntent == null) return false

        return try {
            // Launch options and the fill-in intent are passed only where supported. The plain
            // send() path uses neither.
            if (FeatureFlags.supportsSendOptions) {
                pendingIntent.send(
                    context, 0, fillInIntent, null, null, null,
                    ActivityLaunchOptions.getViewOptions(view)
                )
            } else {
                pendingIntent.send()
            }
            true
        } catch (e: PendingIntent.CanceledException) {
            false
        }
    }

    /**
     * Checks whether an Exception is caused by a transaction that was too large or a dead binder.
     */
    fun isTransientError(e: Exception): Boolean {
        // Only the direct cause is inspected, not the exception itself or deeper causes.
        return e.cause is TransactionTooLargeException || e.cause is DeadObjectException
    }

    private fun isOnLooper(looper: Looper?): Boolean {
        // Compares by identity. A thread with no looper gets null here, so it never counts as the
        // main thread.
        return Looper.myLooper() === looper
    }

    fun assertNotOnMainThread() {
        // check throws IllegalStateException when the condition fails.
        check(!isOnLooper(Looper.getMainLooper()))
    }

    fun assertOnMainThread() {
        check(isOnLooper(Looper.getMainLooper()))
    }

    fun isPowerSaveMode(context: Context): Boolean {
        // A missing PowerManager counts as not in power save mode.
        val powerManager = context.getSystemService(Context.POWER_SERVICE)
            as PowerManager?
        return powerManager != null && powerManager.isPowerSaveMode
    }

    /**
     * Shows a chooser for the intent using the view for the launch animation,
     * or shows an error to the user if no activity can handle it.
     */
    fun startActivityWithAnimation(context: Context, intent: Intent, view: View) {
        startChooser(context, intent, ActivityLaunchOptions.getViewOptions(view))
    }

    /**
     * Returns true if the Intent is a launcher entry point.
     */
    fun isLauncherIntent(intent: Intent?): Boolean {
        // Matches only a bare launcher entry: ACTION_MAIN with a component, exactly one category
        // (LAUNCHER), no data, and no extras. A single extra disqualifies the intent.
        return (intent != null
                && Intent.ACTION_MAIN == intent.action
                && intent.component != null
                && intent.categories != null
                && intent.categories!!.size == 1
                && intent.hasCategory(Intent.CATEGORY_LAUNCHER)
                && TextUtils.isEmpty(intent.dataString)
                && (intent.extras == null
                        || intent.extras!!.keySet().isEmpty()))
    }

    fun isHuaweiEmui(): Boolean {
        if (!isHuawei) {
            return false
        }
        val emuiVer = getSystemProperty("ro.build.version.emui")
        // If the property could not be read, a Huawei device is treated as EMUI. If it is unset,
        // the device is not.
        return emuiVer == null || emuiVer.length > 0
    }

    /**
     * Restarts the app
     */
    fun restartApp(context: Context) {
        val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager?
        if (alarmManager != null) {
            // The restart is scheduled 100 ms ahead, and then the process exits before the alarm
            // fires. FLAG_CANCEL_CURRENT replaces any earlier pending intent with the same request
            // code.
            alarmManager[AlarmManager.RTC, System.currentTimeMillis() + 100] =
                PendingIntent.getActivity(context, 15476, Intent(context, HomeActivity::class.java), PendingIntent.FLAG_CANCEL_CURRENT or PendingIntent.FLAG_IMMUTABLE)
            exitProcess(0)
        } else {
            // Without an AlarmManager no restart is scheduled and the process keeps running.
            ErrorReporter.handleActivityNotFound(context)
        }
    }

    /**
     * Creates a lazy value that is initialized without synchronization.
     *
     * @param initializer to run on first access
     * @return the lazy value
     */
    fun <T> lazy(initializer: () -> T): Lazy<T> = kotlin.lazy(LazyThreadSafetyMode.NONE, initializer)

    /** lazy under the names the notification code uses. */
    fun <T> fastLazy(initializer: () -> T): Lazy<T> = lazy(initializer)

    fun <T> createLazy(initializer: () -> T): Lazy<T> = lazy(initializer)

    @SuppressLint("PrivateApi", "WrongConstant")
    fun expandNotificationPanel(context: Context) {
        try {
            // The "statusbar" service and the expandNotificationsPanel method are reached by name
            // through reflection. Any failure is only printed.
            val statusBarService = context.getSystemService("statusbar")
            val statusbarManager = Class.forName("android.app.StatusBarManager")
            val expandNotificationMethod = statusbarManager.getMethod("expandNotificationsPanel")
            expandNotificationMethod.invoke(statusBarService)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun renderWidgetPreview(
            appCore: AppCore,
            activity: Activity,
            data: RemoteViews,
            widgetInfo: AppWidgetProviderInfo,
            maxWidth: Int,
    ): Bitmap? {
        // Obtain the widget dimension
        val cellSize = appCore.densityHelper.getWidgetCellSize(widgetInfo)
        val width = cellSize.x
        val height = cellSize.y
        val view: View
        val measuredWidth: Int
        val measuredHeight: Int
        try {
            // Inflate the remote views into a view
            view = data.apply(activity, FrameLayout(activity))

            // Measure view
            view.measure(
                View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY)
            )
            measuredWidth = view.measuredWidth
            measuredHeight = view.measuredHeight
            // Layout must run before draw so the children have positions inside the measured
            // bounds.
            view.layout(0, 0, measuredWidth, measuredHeight)
        } catch (e: Exception) {
            return null
        }
        //setting height and width for the screenshot
        val widthPx: Int
        val heightPx: Int
        val scale: Float
        // A maxWidth below 1 means no limit, and measuredWidth - 1 < maxWidth is the same as
        // measuredWidth <= maxWidth, so only wider views are scaled down. For example, 400x300
        // with maxWidth 200 gives scale 0.5 and a 200x150 bitmap. The scaled height is truncated
        // toward zero.
        if (maxWidth < 1 || measuredWidth - 1 < maxWidth) {
            widthPx = measuredWidth
            heightPx = measuredHeight
            scale = 1f
        } else {
            widthPx = maxWidth
            scale = maxWidth / measuredWidth.toFloat()
            heightPx = (measuredHeight * scale).toInt()
        }
        // Make bitmap of widget preview
        val bitmap = Bitmap.createBitmap(widthPx, heightPx, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        canvas.scale(scale, scale)
        view.draw(canvas)
        // Detaches the bitmap from the canvas once drawing is done.
        canvas.setBitmap(null)
        return bitmap
    }

    /**
     * Returns whether the intent has no extra for the specified key or one of the specified type
     */
    fun hasExtraOfType(intent: Intent, key: String, type: Class<*>): Boolean {
        // A missing extra counts as matching, so only a present extra of another type returns
        // false.
        val extra = intent.getParcelableExtra<Parcelable?>(key)
        return extra == null || type.isInstance(extra)
    }

    /** isDefaultHome under the name the shortcut manager uses. */
    fun isDefaultLauncher(context: Context): Boolean = isDefaultHome(context)

    fun isDefaultHome(context: Context): Boolean {
        val packageManager: PackageManager = context.getPackageManager()
        val intent: Intent = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME)
        val resolveInfo: ResolveInfo? = packageManager.resolveActivity(intent, 0)
        // if the resolved activity is in this package, this app is the default home
        try {
            return resolveInfo != null && resolveInfo.activityInfo != null
                    && (context.getPackageName() == resolveInfo.activityInfo.packageName)
        } catch (e: Exception) {
            e.logError()
            // If the check itself throws, this app is assumed to be the default home.
            return true
        }
    }

    /**
     * -1 is the value treated as having no serial. Every other value is returned unchanged.
     */
    fun requireValidSerial(serial: Long) = if (serial != -1L) serial else throw EntityException("serial number invalid")

    /**
     * Retries a suspending block with exponential backoff.
     *
     * @param times Number of attempts
     * @param initialDelay Initial delay in milliseconds
     * @param maxDelay Maximum delay in milliseconds
     * @param shouldRetry Predicate to determine if exception should trigger retry
     * @param block The suspending function to execute
     * @return Result of the block, or null if it failed
     */
    suspend fun <T> retryExponentialBackoff(
        times: Int,
        initialDelay: Long,
        maxDelay: Long,
        shouldRetry: (Exception) -> Boolean,
        block: suspend (Int) -> T
    ): T? {
        var currentDelay = initialDelay

        // Runs times - 1 attempts in the loop so the last attempt falls outside it and is never
        // followed by a delay. With times = 4, initialDelay = 100 and maxDelay = 300, attempts 0
        // to 3 run with waits of 100, 200 and 300 ms. If times is 1 or less, the loop is skipped
        // and the block runs once with times - 1.
        repeat(times - 1) { attempt ->
            try {
                return block(attempt)
            } catch (e: Exception) {
                if (!shouldRetry(e)) {
                    // Non-retryable exception - fail immediately
                    return null
                }
            }

            delay(currentDelay)

            // Doubles the wait and caps it at maxDelay: 100, 200, 400 becomes 100, 200, 300 when
            // maxDelay is 300.
            currentDelay = (currentDelay * 2.0).toLong().coerceAtMost(maxDelay)
        }

        return try {
            block(times - 1)
        } catch (e: Exception) {
            // shouldRetry is still called on the last failure, but its result is ignored and null
            // is returned either way. A null result is also returned when the block itself yields
            // null, so callers cannot tell the two apart.
            shouldRetry(e)
            null
        }
    }

    /**
     * Extracts widget preview from PinItemRequest extras if available.
     *
     * @param request The pin item request
     * @return RemoteViews if available, null otherwise
     */
    fun getWidgetPreview(request: LauncherApps.PinItemRequest): RemoteViews? {
        val extras = request.extras
        // Returns null when the extra is absent or is not a RemoteViews.
        return if (extras != null) extras["appWidgetPreview"] as? RemoteViews else null
    }

    /**
     * Sends a PendingIntent, with launch options from the sender view where supported.
     *
     * @param context Application context
     * @param pendingIntent The PendingIntent to send
     * @param fillInIntent Optional Intent to fill in
     * @param sender View that triggers this action (for animation)
     * @return true if successful, false otherwise
     */
    fun sendPendingIntentWithResult(
        context: Context,
        pendingIntent: PendingIntent?,
        fillInIntent: Intent?,
        sender: View
    ): Boolean {
        if (pendingIntent == null) return false

        try {
            if (FeatureFlags.supportsSendOptions) {
                pendingIntent.send(
                    context, 0, fillInIntent, null, null, null,
                    ActivityLaunchOptions.getViewOptions(sender)
                )
            } else {
                pendingIntent.send()
            }
            return true
        } catch (e: PendingIntent.CanceledException) {
            return false
        }
    }

    /**
     * Opens the settings for home screen as default app.
     *
     * This method attempts to launch the system's home settings
     * using the [Settings.ACTION_HOME_SETTINGS] action.
     * If that fails, the method falls back to launching the home
     * intent through the fake home activity.
     *
     * @param context the context used to start the activity
     * @param anchor the view used for the launch animation and source bounds
     */
    fun openHomeSettings(context: Context, anchor: View?) {
        var intentLaunched = false
        val intent = Intent(Settings.ACTION_HOME_SETTINGS)
        intent.setNewTask()
        intent.sourceBounds = anchor?.getScreenBounds()
        // The anchor view's options are used when available, otherwise the default options.
        val options: Bundle? = ActivityLaunchOptions.getViewOptions(anchor)
            ?: ActivityLaunchOptions.getDefaultOptions(context)

        try {
            context.startActivity(intent, options)
            intentLaunched = true
        } catch (activityNotFoundException: ActivityNotFoundException) {
            ErrorReporter.showActivityNotFound(context)
        } catch(e: Exception){
            ErrorReporter.logExceptionWithContext(context, e)
        }

        // The fallback runs after any failure, including one that already showed the not-found
        // error.
        if (!intentLaunched) {
            launchHomeViaFakeActivity(context)
        }
    }

    fun openHomeScreen(context: Context) {
        // setPackage limits resolution to this app's own home activity.
        val intent = Intent(Intent.ACTION_MAIN)
            .addCategory(Intent.CATEGORY_HOME)
            .setPackage(context.packageName)
            .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        // An enter animation of 0 means none, so only the current screen fades out.
        val anim  = ActivityOptions.makeCustomAnimation(context, 0, android.R.anim.fade_out)

        context.startActivity(intent, anim.toBundle())
    }

    /**
     * Shows a chooser for the intent, or shows an error to the user if no activity can handle it.
     */
    fun startChooser(
        context: Context,
        intent: Intent,
        options: Bundle? = ActivityLaunchOptions.getDefaultOptions(context),
        addFlags: Boolean = true,
    ) {
        try {
            // Always wraps the intent in a chooser with no title, even when only one activity can
            // handle it.
            val chooser = Intent.createChooser(intent, null)
            chooser.addLaunchFlags(addFlags)
            context.startActivity(chooser, options)
        } catch (e: ActivityNotFoundException) {
            ErrorReporter.handleActivityNotFound(context)
        }
    }

    /** [retryBillingOperation] under the name the billing connection calls. */
    suspend fun <T> retryWithBackoff(times: Int, initialDelay: Long, block: suspend (Int) -> T) =
        retryBillingOperation(times, initialDelay, block = block)

    /**
     * Retries a billing operation with exponential backoff if a BRException occurs.
     *
     * @param times The maximum number of attempts to execute the block (default is Int.MAX_VALUE).
     * @param initialDelay The initial delay in milliseconds before the first retry (default is 500ms).
     * @param maxDelay The maximum delay in milliseconds between retries (default is 64 seconds).
     * @param block The suspending function to execute, receiving the current attempt number (0-based).
     *
     * If a BRException is thrown, the function waits for the current delay and then doubles it for the next attempt,
     * up to the maxDelay. A BRException thrown by the final attempt is ignored.
     */
    suspend fun <T> retryBillingOperation(
        times: Int = Integer.MAX_VALUE,
        initialDelay: Long = 500,
        maxDelay: Long = 64000,
        block: suspend (Int) -> T
    ) {
        var currentDelay = initialDelay

        // With the default times of Int.MAX_VALUE this keeps retrying until the block succeeds.
        // The delays run 500, 1000, 2000 and so on up to 64000 ms, then stay at 64000. Exceptions
        // other than BRException propagate at once, and the block's result is discarded.
        repeat(times - 1) { attempt ->
            try {
                block(attempt)
                return
            } catch (e: BRException) { }

            delay(currentDelay)

            currentDelay = (currentDelay * 2.0).toLong().coerceAtMost(maxDelay)
        }

        try {
            block(times - 1)
        } catch (e: BRException) { }
    }

    /**
     * Returns true if the removable external storage is mounted; if not false is returned
     */
    fun isExternalStorageAvailable(context: Context): Boolean {
        try {
            if (Environment.isExternalStorageRemovable()) {
                // When primary storage is removable, its mounted state alone decides.
                return Environment.MEDIA_MOUNTED == Environment.getExternalStorageState()
            }


            // Look for a removable volume among the app's external directories
            val fileList = context.getExternalFilesDirs(null)
            if (fileList != null) {
                var removableSdCard: File? = null
                // Only the first removable directory is checked.
                for (file in fileList) {
                    if (file != null && Environment.isExternalStorageRemovable(file)) {
                        removableSdCard = file
                        break
                    }
                }

                if (removableSdCard != null) {
                    val state = Environment.getExternalStorageState(removableSdCard)
                    if (state == Environment.MEDIA_MOUNTED) {
                        return true
                    }
                }
            }
        } catch (e: Exception) {
            e.logError()
        }

        return false
    }

    fun isServiceEnabled(
        context: Context,
        service: Class<*>,
        secureSettingKey: String
    ): Boolean {
        val contentResolver: ContentResolver = context.getContentResolver()

        val serviceKey: String = secureSettingKey
        // may be null if the setting is not present
        var enabledContextualSearch = Settings.Secure.getString(
            contentResolver,
            serviceKey)

        if (enabledContextualSearch != null) {
            val checkName: ComponentName = ComponentName(context, service)
            // The secure setting holds component names as text. Either the full or the short
            // flattened form counts as enabled.
            if (enabledContextualSearch.contains(checkName.flattenToString()) ||
                enabledContextualSearch.contains(checkName.flattenToShortString()) ) {
                return true
            }
        }
        return false
    }
}
