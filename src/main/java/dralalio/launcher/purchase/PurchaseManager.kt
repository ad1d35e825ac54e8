/*
 * Coordinates the pro purchase: it owns the billing client and its connection, hands
 * stored-purchase work to PurchaseRepository, and keeps the current FeatureFlags in an atomic
 * reference that listeners are told about. Purchase flows go from launchPurchaseFlow through the
 * billing client's callback onPurchasesUpdated, which passes the result back over a conflated
 * channel. The Purchase table is read and written through PurchaseDao. Results are shown as
 * launcher notifications, which the event bus re-posts whenever the flags, the saved values or the
 * verification state change. The properties below are initialized in the order written, so the
 * billing client exists before the repository that receives it, and the repository exists before
 * the flags are loaded from it.
 */
package dralalio.launcher.purchase

import android.app.Activity
import android.content.ActivityNotFoundException
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import dralalio.launcher.R
import dralalio.launcher.backend.model.common.PurchaseInfoRequest
import dralalio.launcher.core.AppCore
import dralalio.launcher.core.CoreComponent
import dralalio.launcher.core.LauncherSnapshot
import dralalio.launcher.purchase.ui.PurchaseProActivity
import dralalio.launcher.util.ActivityOptionsUtil
import dralalio.launcher.util.BRException
import dralalio.launcher.util.DialogUtil
import dralalio.launcher.util.HttpException
import dralalio.launcher.util.HttpUtil
import dralalio.launcher.util.LinkHelper
import dralalio.launcher.util.PVException
import dralalio.launcher.util.ServerConnectionException
import dralalio.launcher.util.SwitchCaseException
import dralalio.launcher.util.ThreadUtil
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import com.android.billingclient.api.SkuDetailsResponseListener
import common.BuildInfo
import common.ErrorHandler
import common.LauncherBugs
import common.LauncherNotification
import common.NotificationType
import dralalio.launcher.savesystem.SaveSystem
import dralalio.launcher.core.ScopedComponent
import common.addLauncherFlags
import common.joinStrings
import common.screenBounds
import java.io.IOException
import java.lang.ref.WeakReference
import java.util.concurrent.atomic.AtomicReference
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import kotlinx.serialization.SerializationException
import kotlinx.serialization.json.Json
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response

/** Coordinates billing state and exposes purchase related APIs to the UI. */
class PurchaseManager(
    private val appCore: AppCore,
    dataStore: LauncherSnapshot
) : PurchasesUpdatedListener, ScopedComponent, LauncherNotification.Source, SaveSystem.Listener {
    /**
     * Set by setProStatus only when a purchase turns the user from free to pro, and cleared when
     * pro ends, so the PURCHASE_COMPLETE notice stays only while it applies.
     */
    private var showVerificationComplete = false
    var showWarning = false
        private set
    private val purchaseDao = appCore.database.purchaseDao()
    private val saveSystem = appCore.saveSystem
    private val context = appCore.context
    /**
     * This object is passed as the purchases listener, so every purchase flow result arrives in
     * onPurchasesUpdated.
     */
    private var billingClient: BillingClient = BillingClient.newBuilder(context)
        .enablePendingPurchases()
        .setListener(this)
        .build()
    private val repository = PurchaseRepository(appCore, this, billingClient)

    /** Receives the results of purchase flows from [onPurchasesUpdated]. */
    private val purchaseResults by ThreadUtil.fastLazy { Channel<BillingResult>(Channel.CONFLATED) }
    /**
     * Callbacks are told by updateWarningState; addUpdateCallback adds each callback at most once.
     */
    private var updateCallbacks = ArrayList<UpdateCallback>()
    private val listeners = ArrayList<PurchaseListener>()
    /**
     * The starting flags come from the repository's reading of the data store; from then on they
     * change only through updateFlags.
     */
    private val flagsReference = AtomicReference(repository.loadFlags(dataStore))
    private val dialogManager = PurchaseDialogHelper(appCore, this)

    init {
        saveSystem.addListener(this)
    }

    /**
     * Declared after the init block, so it is built once the repository and flags exist. On every
     * successful connection it re-posts the promotion notice, because shouldShowProPromotion needs
     * billing to be ready, then forces a purchase update and a sync.
     */
    private val connection = BillingConnection(appCore, billingClient, appCore.analytics) {
        repository.onConnected()
        appCore.eventBus.post(NotificationType.PRO_PROMOTION, this)
        updatePurchases(true)
        repository.syncPurchases()
    }

    companion object

    interface UpdateCallback {
        fun onChanged()
    }

    /**
     * Only the result is forwarded; launchPurchaseFlow waits for it, and on success
     * updatePurchases reloads the purchases from the billing side.
     */
    override fun onPurchasesUpdated(billingResult: BillingResult, purchases: MutableList<Purchase>?) {
        // On a conflated channel trySend always succeeds and replaces any result not yet received.
        purchaseResults.trySend(billingResult)
    }

    private fun isBillingReady(): Boolean = billingClient.isReady

    /**
     * The notice shows only when the saved switch is on, a promotion with a pro sku exists, the
     * user has not opened it yet, billing is ready and the user is not pro. Bit 4 of the
     * onboarding flags is the one the PRO_PROMOTION notice's click sets, so one tap hides it for
     * good.
     */
    private fun shouldShowProPromotion(): Boolean {
        val enabled = saveSystem.getBoolean("show_pro_promotion_in_home") == true
        if (!enabled || getPromoBanner() == null) return false
        val promotionOpened =
            (appCore.preferences.getLong("dralalio.launcher.key.ONBOARDING_FLAGS", 0L) and 4L) == 4L
        return !promotionOpened && isBillingReady() && !purchaseFlags.isPro
    }

    /**
     * Buys the second sku of sku(), the yearly subscription by default, without the pro screen. If
     * the billing client returns no details for it, the pro screen opens instead, animated from
     * the view when it is still alive.
     */
    private fun startQuickPurchase(viewReference: WeakReference<View>, source: PurchaseSource) {
        appCore.activityRunner.runWithActivity { activityReference ->
            val activity = activityReference.get() ?: return@runWithActivity
            appCore.launch {
                try {
                    val skuDetails = querySkuDetails(listOf(sku().second), true).firstOrNull()
                    if (skuDetails == null) {
                        openPurchaseScreen(viewReference.get(), source)
                    } else {
                        launchPurchaseFlow(activity, skuDetails)
                    }
                } catch (e: BRException) {
                    // cancelled or failed purchase, errors are reported by launchPurchaseFlow
                }
            }
        }
    }

    /** Returns the billing sku type ("inapp" or "subs") of a pro sku. */
    fun getSkuType(sku: String): String? {
        // Example: "6.iap.pro.lifetime" parses to PRO_IAP and gives "inapp"; "5.sub.other.monthly"
        // parses to null, so null is returned.
        val type = parseProSku(sku) ?: return null
        return when (type) {
            ProProductType.PRO_IAP -> "inapp"
            ProProductType.PRO_SUB -> "subs"
        }
    }

    /**
     * Only the three purchase notification types may be asked for; any other type throws, so a new
     * type posted with this source needs a case here and in createNotification.
     */
    override fun shouldShow(type: NotificationType): Boolean = when (type) {
        NotificationType.PURCHASE_FAILED -> shouldShowWarning()
        NotificationType.PURCHASE_COMPLETE -> showVerificationComplete
        NotificationType.PRO_PROMOTION -> shouldShowProPromotion()
        else -> throw SwitchCaseException(type)
    }

    fun reconnect() {
        connection.tryConnect()
    }

    /** Purchase time of the earliest active purchase, or null if there is none. */
    suspend fun queryForEarliestPurchaseDate(): Long? = withContext(Dispatchers.IO) {
        // Inactive purchases are skipped. Any failure while reading is reported and gives null,
        // the same answer as an empty table.
        var earliest: Long? = null
        try {
            earliest = purchaseDao.getAll()
                .filter { it.isActive }
                .minByOrNull { it.purchaseTime }
                ?.purchaseTime
        } catch (e: Exception) {
            LauncherBugs.report(e)
        }
        earliest
    }

    fun reset() {
        repository.reset()
    }

    override fun createNotification(
        type: NotificationType,
        host: LauncherNotification.Host
    ): LauncherNotification = when (type) {
        // Each notice opens the pro screen from the tapped view. The PRO_PROMOTION click also sets
        // onboarding bit 4, which shouldShowProPromotion checks to keep the notice hidden
        // afterwards.
        NotificationType.PURCHASE_FAILED -> LauncherNotification(
            host,
            R.string.purchase_failed,
            iconRes = R.drawable.ic_error_outline_24dp,
            onClick = { _, view -> openPurchaseScreen(view, PurchaseSource.UNKNOWN) }
        )
        NotificationType.PURCHASE_COMPLETE -> LauncherNotification(
            host,
            R.string.purchase_verification_complete,
            iconRes = R.drawable.ic_niagara_outlined_with_spark,
            onClick = { _, view -> openPurchaseScreen(view, PurchaseSource.UNKNOWN) }
        )
        NotificationType.PRO_PROMOTION -> {
            // The promotion's own message is used when a promotion is configured, otherwise the
            // generic special-offer text.
            val text = getPromoBanner()?.getMessage() ?: context.getText(R.string.purchase_special_offer)
            LauncherNotification(
                host,
                text = text,
                buttonRes = R.string.button_more,
                iconRes = R.drawable.ic_niagara_outlined_with_spark,
                onClick = { _, view ->
                    host.appCore.analytics.logEvent("open_pro_promotion_in_home")
                    host.appCore.onboardingFlags.setFlag(4L)
                    openPurchaseScreen(view, PurchaseSource.UNKNOWN)
                }
            )
        }
        else -> throw SwitchCaseException(type)
    }

    fun removeUpdateCallback(callback: UpdateCallback) {
        updateCallbacks.remove(callback)
    }

    /**
     * Opens Google Play subscription management for the current pro subscription (or the default screen).
     */
    fun openSubscriptions(view: View? = null) {
        // singleOrNull gives null when there are no pro subscriptions or more than one, and then
        // the general subscriptions page opens. Example: one subscription "7.sub.pro.yearly" gives
        // the page for that sku and this app's package.
        val sku = repository.subscriptions().singleOrNull { isProSubscription(it.sku) }?.sku
        val uri = if (sku.isNullOrEmpty()) {
            "https://play.google.com/store/account/subscriptions"
        } else {
            String.format("https://play.google.com/store/account/subscriptions?sku=%s&package=%s", sku, context.packageName)
        }
        LinkHelper.openUrl(context, uri, view)
    }

    /**
     * Blocking network call; the caller must be off the main thread. Failure codes: 0 the call
     * failed, 1 HTTP 404, 3 any other status, an empty body or an answer that cannot be decoded.
     * The URL is the saved "purchase_info_url" when set.
     */
    @Throws(PVException::class)
    fun fetchPurchaseInfo(json: Json, client: OkHttpClient, purchase: PurchaseKey): PurchaseInfoResponse {
        val body = json.encodeToString(
            PurchaseInfoRequest.serializer(),
            PurchaseInfoRequest(purchase.sku, purchase.purchaseToken)
        )
        val request = Request.Builder()
            .url(saveSystem.getString("purchase_info_url") ?: "https://shop.example/api/purchase-info")
            .post(body.toRequestBody(HttpUtil.jsonMediaType()))
            .build()
        val response = try {
            client.newCall(request).execute()
        } catch (e: IOException) {
            throw PVException(0, purchase, e)
        } catch (e: IllegalStateException) {
            throw PVException(0, purchase, e)
        }
        // use closes the response on every path, including the thrown ones.
        return response.use {
            val code = response.code
            if (code != 200) {
                if (code != 404) {
                    throw PVException(3, purchase, HttpException(code))
                }
                throw PVException(1, purchase, HttpException(code))
            }
            try {
                response.body?.use { responseBody ->
                    json.decodeFromString(PurchaseInfoResponse.serializer(), responseBody.string())
                } ?: throw PVException(3, purchase, RuntimeException("Empty response body"))
            } catch (e: SerializationException) {
                throw PVException(3, purchase, e)
            } catch (e: IOException) {
                throw PVException(3, purchase, e)
            }
        }
    }

    /**
     * Clears bit 16 (0x10, which PurchaseEntry documents as the server having no token) on every
     * row, on the IO dispatcher, before the forced update runs.
     */
    fun refreshPurchases() {
        appCore.launch {
            withContext(Dispatchers.IO) {
                purchaseDao.clearFlags(null, 16)
            }
            updatePurchases(true)
        }
    }

    fun getOrderIds(): List<String?> = purchaseDao.getAll().map { it.orderId }

    fun toggleShowWarning() {
        showWarning = !showWarning
    }

    /** Whether the user owns any pro product. */
    fun isPurchased(): Boolean = repository.isPurchased()

    /** Applies new flags atomically and notifies listeners if they changed. */
    fun updateFlags(flags: FeatureFlags) {
        // getAndSet stores the new flags even when they are equal; since FeatureFlags is a data
        // class, equal flags leave listeners and the event bus untouched. Example:
        // pro=false,trial=true replaced by the same values returns at once.
        if (flagsReference.getAndSet(flags) == flags) return
        val message = "E changed to: $flags"
        for (listener in listeners) {
            listener.onFlagsChanged(flags)
        }
        appCore.eventBus.post(NotificationType.PRO_PROMOTION, this)
    }

    fun getLastError(): PVException? = repository.lastError()

    /** Billing period encoded as the fourth part of a pro sku. */
    fun getBillingPeriod(sku: String): BillingPeriod? {
        // parseProSku passes only skus with at least four dot-separated parts, so index 3 exists.
        // Example: "7.sub.pro.yearly" gives YEARLY; "7.sub.pro.weekly" gives null.
        if (parseProSku(sku) == null) return null
        return when (sku.split(".")[3]) {
            "monthly" -> BillingPeriod.MONTHLY
            "lifetime" -> BillingPeriod.LIFETIME
            "yearly" -> BillingPeriod.YEARLY
            else -> null
        }
    }

    /** Shows all stored purchases in a dialog. Helper method for development. */
    fun showPurchaseHistory(activity: Activity) {
        appCore.launch {
            val title = activity.getString(R.string.dialog_debug_order_id)
            val message = withContext(Dispatchers.IO) {
                purchaseDao.getAll().joinToString("\n\n") { "${it.sku}: ${it.orderId}" }
            }
            DialogUtil.showMessageDialog(appCore, title, message)
        }
    }

    val purchaseFlags: FeatureFlags get() = flagsReference.get()

    /** Removes purchase listener. */
    fun removeListener(listener: PurchaseListener) {
        listeners.remove(listener)
    }

    /** Opens the pro screen, animated from [view] or from the current launcher activity. */
    fun openPurchaseScreen(view: View?, source: PurchaseSource) {
        val analytics = appCore.analytics
        // Free users log the open and, except for UNKNOWN, an event naming the source; pro users
        // log one separate event.
        if (purchaseFlags.isFree) {
            analytics.logEvent("pro_activity_open")
            val event = when (source) {
                PurchaseSource.UNKNOWN -> null
                PurchaseSource.DETAILS -> "pro_activity_open_from_details"
                PurchaseSource.SETTINGS -> "hsi_open_settings"
                PurchaseSource.BOTTOM_HSI -> "pro_activity_open_from_bottom_hsi"
                PurchaseSource.FEATURE_PREVIEW -> "pro_activity_open_from_feature_preview"
            }
            if (event != null) {
                analytics.logEvent(event)
            }
        } else {
            analytics.logEvent("pro_activity_purchased_open")
        }
        // With a view, the screen starts from the app context, takes its source bounds and
        // animation options from the view, and failures are shown instead of thrown. Without one,
        // it starts from whatever activity the runner supplies, sliding in from the bottom, and
        // nothing happens if that activity is gone.
        if (view != null) {
            val intent = PurchaseProActivity.createIntent(context)
            val context = this.context
            intent.addLauncherFlags()
            intent.sourceBounds = view.screenBounds()
            val options = ActivityOptionsUtil.fromView(view) ?: ActivityOptionsUtil.defaultOptions(context)
            try {
                context.startActivity(intent, options)
            } catch (e: ActivityNotFoundException) {
                ErrorHandler.showActivityNotFound(context)
            } catch (e: Exception) {
                ErrorHandler.showError(context, e)
            }
        } else {
            appCore.activityRunner.runWithActivity { activityReference ->
                val activity = activityReference.get()
                if (activity != null) {
                    val intent = PurchaseProActivity.createIntent(context)
                    intent.sourceBounds = null
                    activity.startActivity(intent)
                    activity.overridePendingTransition(R.anim.slide_in_bottom, R.anim.slide_out_top)
                }
            }
        }
    }

    /** Order id of the most recent active purchase that has one. */
    fun getLatestOrderId(): String? {
        // Reads the database on the calling thread. Among active purchases the one with the latest
        // purchase time wins.
        return appCore.database.purchaseDao().getAll()
            .filter { it.isActive && it.orderId != null }
            .maxByOrNull { it.purchaseTime }
            ?.orderId
    }

    /**
     * Re-posting PURCHASE_FAILED makes the event bus ask shouldShow again, which reads
     * shouldShowWarning from the repository.
     */
    fun updateWarningState() {
        appCore.eventBus.post(NotificationType.PURCHASE_FAILED, this)
        for (callback in updateCallbacks) {
            callback.onChanged()
        }
        val message = "updateWarningState; showWarning: ${shouldShowWarning()}"
    }

    /** Offers to switch an active monthly subscription to yearly and vice versa. */
    fun tryChangeSubscriptionPeriod(component: CoreComponent, activity: AppCompatActivity) {
        // Needs exactly one active pro subscription; with none or several it does nothing.
        if (component.purchaseSettings.isChangeBlocked) return
        activity.lifecycleScope.launch {
            val oldPurchase = withContext(Dispatchers.IO) { purchaseDao.getAll() }
                .singleOrNull { it.isActive && isProSubscription(it.sku) } ?: return@launch
            val period = getBillingPeriod(oldPurchase.sku) ?: return@launch
            // A monthly plan switches to the second sku (yearly by default) and a yearly plan to
            // the first (monthly by default); a configured promotion's skus take precedence over
            // the regular ones.
            val newSku = when (period) {
                BillingPeriod.MONTHLY -> getPromoBanner()?.skus?.second ?: sku().second
                BillingPeriod.YEARLY -> getPromoBanner()?.skus?.first ?: sku().first
                else -> throw SwitchCaseException(period)
            }
            // When the store returns no details for the new sku, no flow is started. The old
            // purchase goes into the flow so the store replaces it instead of adding a second
            // subscription.
            val skuDetails = querySkuDetails(listOf(newSku), true)
            if (skuDetails.isEmpty()) return@launch
            try {
                launchPurchaseFlow(activity, skuDetails.first(), oldPurchase)
            } catch (e: BRException) {
                // cancelled or failed purchase, errors are reported by launchPurchaseFlow
            }
        }
    }

    /**
     * example:
     * 5.sub.pro.monthly -> PRO_SUB
     * 6.iap.pro.lifetime -> PRO_IAP
     * 5.sub.other.monthly -> null
     */
    fun parseProSku(sku: String): ProProductType? {
        // Parts after the fourth are ignored, so "5.sub.pro.monthly.x" still gives PRO_SUB, while
        // "5.sub.pro" has three parts and gives null.
        val parts = sku.split(".")
        if (parts.size < 4) return null
        if (parts[2] != "pro") return null
        return when (parts[1]) {
            "sub" -> ProProductType.PRO_SUB
            "iap" -> ProProductType.PRO_IAP
            else -> null
        }
    }

    private fun isProSubscription(sku: String) = parseProSku(sku) == ProProductType.PRO_SUB

    /** Title, subtitle and click action of the button that leads to the pro purchase. */
    fun getPurchaseButton(isGeneral: Boolean, source: PurchaseSource): NotificationBanner {
        // The flags are read once, so the title and subtitle stay consistent if the flags change
        // while the banner is being built.
        val flags = purchaseFlags
        val isFree = flags.isFree
        // Quick purchase applies only to feature buttons (not general ones), in debug builds or
        // when "enable_quick_purchase" is saved as true.
        val onClick: (View) -> Unit = { view ->
            val quickPurchase = !isGeneral &&
                (BuildInfo.isDebug() || (saveSystem.getBoolean("enable_quick_purchase") ?: false))
            if (quickPurchase) {
                startQuickPurchase(WeakReference(view), source)
            } else {
                openPurchaseScreen(view, source)
            }
        }
        // Pro users get the plain title without a subtitle and are not counted in the button
        // event.
        if (!isFree) {
            return NotificationBanner(context.getText(R.string.purchase_pro_title), null, onClick)
        }
        appCore.analytics.logEvent("show_purchase_screen_button")
        // The saved version picks the subtitle: 1 a fixed special-offer sentence, 2 the
        // promotion's own message, both only while a promotion exists; otherwise the free-week
        // text if a trial is offered, else none.
        val buttonVersion: Number = saveSystem.getNumber("purchase_screen_button_version") ?: 2
        val titleRes = if (!isGeneral) R.string.purchase_pro_unlock_feature else R.string.purchase_pro_title
        val title = context.getString(titleRes)
        val promotion = getPromoBanner()
        var subtitle: CharSequence? = null
        if (promotion != null && buttonVersion == 1) {
            subtitle = joinStrings(
                context,
                R.string.concatenation_dot,
                R.string.purchase_special_offer,
                R.string.button_tap_to_learn_more
            )
        } else if (promotion != null && buttonVersion == 2) {
            subtitle = promotion.getMessage()
        } else if (flags.hasFreeTrial) {
            subtitle = context.getString(R.string.sub_button_free_week)
        }
        return NotificationBanner(title, subtitle, onClick)
    }

    /** Adds a purchase listener, optionally passing it the current flags right away. */
    fun addListener(listener: PurchaseListener, notifyImmediately: Boolean = false) {
        // The listener gets the current flags before it is added, so it is not told twice when
        // this call and a change happen close together.
        if (notifyImmediately) {
            listener.onFlagsChanged(purchaseFlags)
        }
        listeners.add(listener)
    }

    /**
     * Saved values decide the promotion, so any change re-evaluates the promotion notice.
     */
    override fun onValuesChanged() {
        appCore.eventBus.post(NotificationType.PRO_PROMOTION, this)
    }

    /**
     * Marks stored purchases as ignored. With [onlyInvalid] only purchases that are not
     * acknowledged, not purchased, already ignored or have an invalid order id are marked.
     */
    fun ignorePurchases(onlyInvalid: Boolean) {
        appCore.launch {
            withContext(Dispatchers.IO) {
                try {
                    for (purchase in purchaseDao.getAll()) {
                        // With onlyInvalid, purchases that are acknowledged, purchased, not yet
                        // ignored and have no invalid order id are skipped. Every other purchase
                        // gets bit 0x80. Without onlyInvalid, every stored purchase gets it.
                        if (onlyInvalid && !(!purchase.isAcknowledged || !purchase.isPurchased ||
                                purchase.isIgnored || purchase.orderId != null && !purchase.hasValidOrderId)
                        ) {
                            continue
                        }
                        // The update sets only bit 0x80 against the flags as read here, so bits
                        // other writers changed since the read are kept.
                        purchaseDao.setFlags(purchase.purchaseToken, purchase.flags or 0x80, purchase.flags)
                    }
                } catch (e: Exception) {
                    ErrorHandler.handle(e)
                }
            }
            // Forced after the IO work finishes, also when it failed, so the evaluation sees the
            // new ignore bits.
            updatePurchases(true)
        }
    }

    /** Starts the billing flow and waits for its result; throws [BRException] unless it succeeded. */
    suspend fun launchPurchaseFlow(activity: Activity, skuDetails: SkuDetails, oldPurchase: PurchaseKey? = null) {
        // Must be called on the main thread. The call suspends on the conflated channel until
        // onPurchasesUpdated delivers the flow's result.
        ThreadUtil.assertMainThread()
        val builder = BillingFlowParams.newBuilder()
        if (oldPurchase != null) {
            // Set only when replacing an earlier subscription, as tryChangeSubscriptionPeriod
            // does.
            builder.setOldSku(oldPurchase.sku, oldPurchase.purchaseToken)
        }
        builder.setSkuDetails(skuDetails)
        val params = builder.build()
        billingClient.launchBillingFlow(activity, params)
        val result = purchaseResults.receive()
        val responseCode = result.responseCode
        val message = "onPurchasesUpdated; response code: $responseCode"
        // Only OK returns normally; it also clears the warning and forces a purchase update. Every
        // other code ends in BRException. A lost connection is reported and reconnected, an owned
        // item triggers a normal update, and codes not listed here are reported as bugs.
        when (responseCode) {
            BillingClient.BillingResponseCode.SERVICE_DISCONNECTED -> {
                LauncherBugs.report(BRException(result))
                reconnect()
            }
            BillingClient.BillingResponseCode.OK -> {
                showWarning = false
                updatePurchases(true)
                return
            }
            BillingClient.BillingResponseCode.USER_CANCELED,
            BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE,
            BillingClient.BillingResponseCode.ERROR -> Unit
            BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED -> updatePurchases()
            else -> LauncherBugs.report(BRException(result))
        }
        throw BRException(result)
    }

    fun isVerifying(): Boolean = repository.isVerifying()

    fun addUpdateCallback(callback: UpdateCallback) {
        if (!updateCallbacks.contains(callback)) {
            updateCallbacks.add(callback)
        }
    }

    fun getPromoBanner(): PromotionBanner? = dialogManager.currentPromotion()

    fun restorePurchasesAndShowUserResult() {
        appCore.launch {
            // Network failures and other billing failures show different messages; an exception
            // other than BRException propagates out of the coroutine.
            val messageRes = try {
                if (repository.restorePurchases()) {
                    R.string.purchases_restored
                } else {
                    R.string.error_no_purchases_restored
                }
            } catch (e: BRException) {
                if (e.isNetworkError()) R.string.error_no_network else R.string.error_unknown
            }
            Toast.makeText(context, messageRes, Toast.LENGTH_LONG).show()
        }
    }

    /** Executes [request] and passes the response body to [parse]. */
    fun <T> fetch(request: Request, parse: (String) -> T): T {
        // The response is closed after parse returns or throws. A missing body and a failed read
        // both become ServerConnectionException.
        return execute(request).use {
            val body = try {
                it.body?.string() ?: throw ServerConnectionException(true, null, "response body null")
            } catch (e: IOException) {
                throw ServerConnectionException(true, e)
            }
            parse(body)
        }
    }

    fun shouldShowWarning(): Boolean = repository.shouldShowWarning()

    fun updatePurchases(force: Boolean = false) {
        repository.updatePurchases(force)
    }

    /** Period of the single active pro subscription, if there is one. */
    suspend fun getActivePurchasePeriod(): BillingPeriod? {
        // Null when there is no active pro subscription, when there are several, or when its sku
        // has no known period.
        val purchase = withContext(Dispatchers.IO) { purchaseDao.getAll() }
            .singleOrNull { it.isActive && isProSubscription(it.sku) }
        if (purchase != null) {
            return getBillingPeriod(purchase.sku)
        }
        return null
    }

    suspend fun querySkuDetails(skus: List<String>, isSubscription: Boolean): List<SkuDetails> {
        // An empty list answers at once, without a billing query.
        if (skus.isEmpty()) {
            return emptyList()
        }
        // Suspends until SkuDetailsListener resumes the continuation with the details or a
        // BRException.
        return suspendCancellableCoroutine { continuation ->
            val builder = SkuDetailsParams.newBuilder()
            builder.setSkusList(skus)
            builder.setType(if (isSubscription) "subs" else "inapp")
            billingClient.querySkuDetailsAsync(builder.build(), SkuDetailsListener(continuation))
        }
    }

    /**
     * Each sku comes from a saved value and falls back to a built-in default: first monthly,
     * second yearly, third lifetime.
     */
    fun sku(): TripleHolder<String> {
        return TripleHolder<String>(
            saveSystem.getString("sku_sub_monthly") ?: "5.sub.pro.monthly",
            saveSystem.getString("sku_sub") ?: "7.sub.pro.yearly",
            saveSystem.getString("sku_iap") ?: "6.iap.pro.lifetime"
        )
    }

    /**
     * Retrieves how many days user can try pro for free.
     * The numeric prefix of the sku selects the entry in the configured list.
     */
    fun freeTrialDays(sku: String): Int? = sku.indexOf(".")
        .takeIf { i -> i != -1 }
        ?.let { index ->
            try {
                // The digits before the first dot are the position (from 1) in the saved list.
                // Example: "7.sub.pro.yearly" gives 7; with the default list of seven entries,
                // get(6) returns 7. A list shorter than the position gives null.
                sku.substring(0, index).toInt()
            } catch (e: NumberFormatException) {
                LauncherBugs.logError(e, "invalid value: $sku")
                null
            }
        }
        ?.let { id ->
            saveSystem
                .getIntList("free_trial_days_per_sku", "0,7,7,61,0,0,7")
                ?.takeIf { i -> i.size >= id }
                ?.get(id - 1)
        }

    /** Executes [request]; throws unless the server answered with 200. */
    fun execute(request: Request): Response {
        // Blocking call through the shared HTTP client. Transport failures become
        // ServerConnectionException; a non-200 answer is closed before HttpException is thrown, so
        // the caller only owns responses that succeeded.
        val response = try {
            appCore.httpClient.newCall(request).execute()
        } catch (e: IOException) {
            throw ServerConnectionException(true, e)
        } catch (e: IllegalStateException) {
            throw ServerConnectionException(true, e)
        }
        if (response.code != 200) {
            val code = response.code
            response.close()
            throw HttpException(code)
        }
        return response
    }

    /** Returns true if billing is ready, otherwise starts reconnecting. */
    fun ensureBillingReady(): Boolean {
        // Returns false right away; the reconnect finishes later, and the connection callback then
        // updates and syncs the purchases.
        if (isBillingReady()) {
            return true
        }
        reconnect()
        return false
    }

    fun getUpgradeText(): CharSequence = context.getString(R.string.upgrade_to_pro)

    /** Applies the status found by the verification manager as feature flags. */
    fun setProStatus(status: ProStatus) {
        // Example: free user, status with hasProSub true gives verified true, so the notice is set
        // and posted. When a later status has no pro purchase, verified is false and
        // showVerificationComplete is true, so it is cleared and re-posted, and shouldShow then
        // hides the notice.
        val flags = status.toFeatureFlags()
        // A purchase that has just been verified is announced; the notice leaves when pro ends.
        val verified = purchaseFlags.isFree && flags.isPro
        // The flags are compared before they are replaced, since updateFlags overwrites the
        // reference that purchaseFlags reads.
        updateFlags(flags)
        if (verified || showVerificationComplete && flags.isFree) {
            showVerificationComplete = verified
            appCore.eventBus.post(NotificationType.PURCHASE_COMPLETE, this)
        }
    }

    fun getProState(): FeatureFlags = purchaseFlags

    /** Called whenever the verification state changes: re-posts the warning and tells callbacks. */
    fun clearCache() {
        updateWarningState()
    }

    fun getProductType(sku: String): ProductType? = parseProSku(sku)

    /**
     * Lifetime skus and skus that are not pro skus have no subscription period.
     */
    fun getSubscriptionPeriod(sku: String): SubscriptionPeriod? = when (getBillingPeriod(sku)) {
        BillingPeriod.MONTHLY -> SubscriptionPeriod.MONTHLY
        BillingPeriod.YEARLY -> SubscriptionPeriod.YEARLY
        BillingPeriod.LIFETIME, null -> null
    }

    // The names other parts call these members by.
    val proStatus: FeatureFlags get() = purchaseFlags
    val state: FeatureFlags get() = purchaseFlags
    val featureFlags: FeatureFlags get() = purchaseFlags

    fun subscribe(listener: PurchaseListener) = addListener(listener)

    /** The flags under the name the confirm dialog reads them by; isEnabled when pro features are unlocked. */
    fun dragging(): FeatureFlags = purchaseFlags

    fun showOrders(activity: Activity) = showPurchaseHistory(activity)

    fun restore() = restorePurchasesAndShowUserResult()

    fun addPurchase(view: View?, source: PurchaseSource) = openPurchaseScreen(view, source)

    fun setIgnored(onlyInvalid: Boolean) = ignorePurchases(onlyInvalid)

    fun clear() = refreshPurchases()

    fun refresh() = updatePurchases()

    fun previewInfo(isGeneral: Boolean, source: PurchaseSource): NotificationBanner =
        getPurchaseButton(isGeneral, source)

    fun checkText(listener: PurchaseListener, notifyImmediately: Boolean) =
        addListener(listener, notifyImmediately)

    /** Ends the billing connection and the listeners when the hub shuts down. */
    override fun shutdown() {
        // The saved values listener is removed first so no promotion re-post arrives while the
        // billing connection ends.
        saveSystem.removeListener(this)
        listeners.clear()
        billingClient.endConnection()
    }

    /**
     * Common interface for updating current state when the purchase flags change.
     */
    interface PurchaseListener {
        fun onFlagsChanged(flags: FeatureFlags)
    }

    /** A [PurchaseListener] under the name the home screen implements. */
    interface ProStatusListener : PurchaseListener {
        fun onProStatusChanged(state: FeatureFlags)

        override fun onFlagsChanged(flags: FeatureFlags) = onProStatusChanged(flags)
    }

    /** A [PurchaseListener] under the name the icon pack manager implements. */
    interface Listener : PurchaseListener {
        fun onIconPacksChanged(flags: FeatureFlags)

        /** Items whose purchases were restored, made or canceled. */
        fun onPurchaseStateChanged(restored: List<common.ShortcutInfo>, purchased: List<common.ShortcutInfo>, canceled: List<common.ShortcutInfo>)

        override fun onFlagsChanged(flags: FeatureFlags) = onIconPacksChanged(flags)
    }

    /** Resumes a sku details query; holds the continuation weakly. */
    inner class SkuDetailsListener(
        continuation: CancellableContinuation<List<SkuDetails>>
    ) : SkuDetailsResponseListener {
        /**
         * A weak reference: if the continuation has already been collected, the response is
         * dropped and nothing is resumed.
         */
        private val continuationReference = WeakReference(continuation)

        override fun onSkuDetailsResponse(billingResult: BillingResult, skuDetailsList: MutableList<SkuDetails>?) {
            // Only OK resumes with a value, an empty list when the store sends none. Every other
            // code resumes with BRException; a lost connection also starts a reconnect, and codes
            // not listed are reported as bugs.
            when (billingResult.responseCode) {
                BillingClient.BillingResponseCode.SERVICE_DISCONNECTED -> reconnect()
                BillingClient.BillingResponseCode.OK -> {
                    continuationReference.get()?.resume(skuDetailsList ?: emptyList())
                    return
                }
                BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE,
                BillingClient.BillingResponseCode.ERROR -> Unit
                else -> LauncherBugs.report(BRException(billingResult))
            }
            continuationReference.get()?.resumeWithException(BRException(billingResult))
        }
    }

    /**
     * The button or notice data that getPurchaseButton builds; the message is null when no
     * subtitle applies.
     */
    class NotificationBanner(
        val title: CharSequence,
        val message: CharSequence?,
        val action: (View) -> Unit
    ) {
        fun onClick(view: View) = action(view)
    }
}
