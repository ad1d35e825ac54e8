/*
 * Keeps stored purchase entries in step with the billing client and a verification server, and
 * derives the pro status and a warning flag from them. refreshPurchases reads the billing client's
 * purchases and merges them into the database through syncPurchaseEntries. When something changed,
 * startPurchaseVerification runs a retrying job that refreshes tokens and acknowledges purchases.
 * Each change of the purchase table reaches an observer, which evaluates it into a ProStatus
 * stored in the repository; entries found invalid get their token cleared and trigger another
 * refresh. The verifying, ready and lastError fields are shared by the verification loop and
 * updateProAccess, which turns them into the warning flag. Methods that assert the main thread
 * must run there, while refreshJwtAndAcknowledgePurchases must run off it.
 */
package dralalio.launcher.purchase

import android.content.Context
import androidx.lifecycle.Observer
import dralalio.launcher.core.AppCore
import dralalio.launcher.core.LauncherSnapshot
import dralalio.launcher.core.PurchaseData
import dralalio.launcher.util.BRException
import dralalio.launcher.util.HttpException
import dralalio.launcher.util.LauncherUtil
import dralalio.launcher.util.PVException
import dralalio.launcher.util.SwitchCaseException
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchaseHistoryRecord
import com.android.billingclient.api.PurchaseHistoryResponseListener
import com.auth0.android.jwt.JWT
import common.DebugFlags
import common.ErrorLogger
import common.logError
import common.toDebugString
import java.lang.ref.WeakReference
import java.util.Date
import java.util.concurrent.CancellationException
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext

/**
 * Subscribes to the purchase table in init, so creating an instance starts evaluations; queries
 * against the billing client return empty lists until it reports ready.
 */
class PurchaseVerificationManager(
    private val appCore: AppCore,
    private val repository: LicenseKeyVerifier,
    private val billingClient: BillingClient
) {
    private val purchaseDao = appCore.database.purchaseDao()
    private val context: Context = appCore.context
    /**
     * verifying is true from startPurchaseVerification until its loop finishes; restoring is true
     * only while the loop waits in awaitConnection.
     */
    private var verifying = false
    private var restoring = false
    private var verificationJob : Job? = null
    /**
     * Error of the latest failed verification attempt; kept until a successful run, or until
     * updateProAccess runs with ready set and no warning due.
     */
    private var lastError: PVException? = null
    /**
     * Written only by updateProAccess; true only when pro is active (or simulated), ready is set
     * and lastError is stored.
     */
    private var proAccess: Boolean = false
    /**
     * Last list read from the billing client; refreshPurchases compares new reads against it to
     * skip unchanged lists.
     */
    private var purchaseCache: List<Purchase> = listOf()
    /**
     * False while a verification loop is still retrying; set to true when the loop gives up, from
     * the fourth failure on, during a network wait, or through setReady.
     */
    private var ready: Boolean = false

    companion object {
        /**
         * Preference key written once restorePurchasesSuspend has returned true; reset removes it
         * so the restore can run again.
         */
        private const val PURCHASES_RESTORED_KEY = "dralalio.launcher.key.BPixDkGG9H"
    }

    /** Counts the table's changes; only the evaluation of the newest one sets the pro status. */
    private var evaluations = 0

    init {
        // observeForever has no lifecycle owner and no removeObserver call is made here, so the
        // observer stays for the life of the live data; each emitted list starts its own
        // coroutine.
        purchaseDao.getAllLiveData().observeForever(Observer { entries ->
            val evaluation = ++evaluations
            // refreshPurchases and updateProAccess assert the main thread, so this coroutine must
            // be back on it after each withContext block.
            appCore.launch {
                val result = withContext(Dispatchers.Default) {
                    PurchaseEvaluator.evaluate(repository, appCore, entries)
                }
                if (result.invalidPurchases.isNotEmpty()) {
                    withContext(Dispatchers.IO) {
                        for (entry in result.invalidPurchases) {
                            // A null token makes shouldRefreshJwt return true, so the forced
                            // refresh below counts a matched entry that has 0x1 and lacks 0x10 as
                            // changed and starts a verification.
                            purchaseDao.updateJwtForSku(entry.sku, null)
                        }
                    }
                    refreshPurchases(true)
                }
                // Evaluations run in parallel; one of older entries that ends last must not win.
                if (evaluation == evaluations) repository.setProStatus(createProStatus(result))
                // Runs after every evaluation, even a stale one, and clears the repository cache
                // each time.
                updateProAccess()
            }
        })
    }

    fun isVerifying() : Boolean {
        return verifying
    }

    fun setVerifying(verifying: Boolean) {
        this.verifying = verifying
    }

    fun isRestoring() : Boolean {
        return restoring
    }

    fun setRestoring(restoring: Boolean) {
        this.restoring = restoring
    }

    fun setReady(ready: Boolean) {
        this.ready = ready;
    }

    fun getLastError(): PVException? {
        return lastError
    }

    fun setLastError(lastError: PVException?) {
        this.lastError = lastError
    }

    fun hasProAccess(): Boolean {
        return this.proAccess
    }

    // The names the purchase manager calls these members by.
    fun lastError(): PVException? = getLastError()

    fun updatePurchases(force: Boolean) = refreshPurchases(force)

    suspend fun restorePurchases(): Boolean = restorePurchasesSuspend()

    /** True while a verification error for an active purchase should be shown. */
    fun shouldShowWarning(): Boolean = hasProAccess()

    /** Flags evaluated from the stored purchases, before the billing client answers. */
    fun loadFlags(snapshot: LauncherSnapshot): FeatureFlags = getProStatus(snapshot).toFeatureFlags()

    /** Once billing is connected, restores the purchase history the first time. */
    fun onConnected() = restorePurchasesIfNeeded()

    /** Brings the purchase tokens up to date with the server. */
    fun syncPurchases() = startPurchaseVerification()

    /** Subscriptions the billing client holds for the user. */
    fun subscriptions(): List<Purchase> {
        // Without a ready client no query is made, so an empty result does not show that the user
        // has no subscriptions.
        if (!billingClient.isReady) {
            return listOf()
        }
        return billingClient.queryPurchases(BillingClient.SkuType.SUBS).purchasesList ?: listOf()
    }

    /** Whether the user has verified pro access. */
    fun isPurchased(): Boolean = repository.getProState().isActive

    /** Forgets the billing cache, the last error and the one-time restore, then syncs again. */
    fun reset() {
        // Emptying the cache and forcing the refresh both make processPurchases run; removing the
        // key before restorePurchasesIfNeeded lets the one-time restore start again.
        purchaseCache = listOf()
        lastError = null
        appCore.preferences.edit().remove(PURCHASES_RESTORED_KEY).apply()
        refreshPurchases(true)
        restorePurchasesIfNeeded()
    }

    fun refreshPurchases(forceUpdate: Boolean = false) {
        LauncherUtil.assertOnMainThread()
        // When the client is not ready this list is empty; if the cache held purchases,
        // syncPurchaseEntries then finds every stored entry missing and marks it with 0x8.
        val newPurchaseCache = getPurchases()
        // Lists are compared with equals; forceUpdate re-syncs even an unchanged list.
        if(newPurchaseCache != this.purchaseCache || forceUpdate) {
            this.purchaseCache = newPurchaseCache
            processPurchases(newPurchaseCache)
        }
    }

    fun updateProAccess() {
        LauncherUtil.assertOnMainThread()
        // With an active pro state and ready set, a stored error makes this true; while a loop
        // runs (ready false) it is false whatever the error is.
        this.proAccess = (DebugFlags.simulateVerificationError() || this.repository.getProState().isActive) &&
                this.ready && this.lastError != null
        // lastError is reset when no warning is granted once the verification is over; while it
        // runs (not ready), the error is kept for its end. The repository cache is cleared on
        // every call.
        if(!this.proAccess && this.ready) {
            this.lastError = null
        }
        this.repository.clearCache()
    }

    fun getProStatus(data: PurchaseData): ProStatus {
        // Evaluates on the calling thread, unlike the observer, which evaluates on
        // Dispatchers.Default.
        return createProStatus(PurchaseEvaluator.evaluate(repository, appCore, data.purchases, true))
    }

    fun startPurchaseVerification() {
        // The counters are local to one call, so every new verification starts with a fresh
        // backoff.
        var retryDelay = 1000L
        var serverErrorCount = 0
        var failureCount = 0
        // Setting ready to false before updateProAccess hides the warning while the new loop runs;
        // lastError is kept for the loop's end.
        this.verifying = true
        this.ready = false
        updateProAccess()
        // Cancelling the previous job, and waiting for its blocking I/O to end, keeps only one
        // verification loop running.
        val previousJob = this.verificationJob
        previousJob?.cancel()
        this.verificationJob = appCore.launch {
            previousJob?.join()
            var verificationSuccessful = false
            var attempt = 0
            // At most six attempts; the delay follows every failed attempt, including the last
            // one, and is skipped only on success or a break.
            while (attempt < 6) {
                try {
                    val attemptMessage = "refreshJwtAndAcknowledgePurchases (attempt #$attempt)"
                    withContext(Dispatchers.IO) {
                        refreshJwtAndAcknowledgePurchases()
                    }
                    verificationSuccessful = true
                    break
                } catch (e: PVException) {
                    val failureMessage = "Verification failed: $e"
                    failureCount++
                    setLastError(e)
                    if (e.isServerError()) {
                        // A server error raises the wait to at least 6 seconds. Without server
                        // errors the waits are 1, 2, 4, 8, 16 and 16 seconds. A second server
                        // error ends the loop, its error stored in lastError.
                        if (retryDelay < 6000L) {
                            retryDelay = 6000L
                        }
                        if (++serverErrorCount >= 2) {
                            break
                        }
                    }
                    // From the fourth failure on, ready is set so the warning can show while
                    // retries go on; a later network wait sets ready back to false.
                    if (failureCount >= 4) {
                        setReady(true)
                        updateProAccess()
                    }
                    if (e.isNetworkError()) {
                        // While waiting for a connection, restoring and ready are true so the
                        // warning can show; both are cleared again before the next delay and
                        // attempt.
                        setRestoring(true)
                        setReady(true)
                        updateProAccess()
                        appCore.networkMonitor.awaitConnection()
                        setRestoring(false)
                        setReady(false)
                        updateProAccess()
                    } else {
                        e.logError()
                    }
                }
                delay(retryDelay)
                // exponential backoff, capped at 16 seconds
                retryDelay = (retryDelay * 2.0).toLong().coerceAtMost(16000L)
                attempt++
            }
            val finishMessage = "finishing verification: verificationSuccessful=$verificationSuccessful"
            setVerifying(false)
            // On success the error is cleared; otherwise ready becomes true so the last stored
            // error can surface through updateProAccess.
            if (verificationSuccessful) {
                setLastError(null)
            } else {
                setReady(true)
            }
            updateProAccess()
        }
    }

    fun restorePurchasesIfNeeded() {
        // restoring is only done once
        if(appCore.preferences.getBoolean(PURCHASES_RESTORED_KEY, false)) {
            return
        }
        appCore.launch {
            try {
                if (restorePurchasesSuspend()) {
                    appCore.preferences.edit()
                        .putBoolean(PURCHASES_RESTORED_KEY, true)
                        .apply()
                }
            } catch(e: BRException) {
                e.printStackTrace()
            }
        }
    }

    private suspend fun refreshJwtAndAcknowledgePurchases() {
        LauncherUtil.assertNotOnMainThread()

        // The entries are read once; the lists below are snapshots, so flags written during this
        // run are not seen by later checks in the same run.
        val purchases = purchaseDao.getAll()
        if(DebugFlags.simulateVerificationError() && purchases.isNotEmpty()) {
            throw PVException(7, purchases.first(), RuntimeException("This is a test."))
        }

        val activePurchases = purchases.filter { it.isPurchased && !it.isHidden && !it.isRevoked }.toList()
        // Only entries that already hold a token and are still returned by the billing client are
        // acknowledged here; the rest are acknowledged after their token is refreshed.
        val toAcknowledge = activePurchases.filter { !it.isAcknowledged && it.jwt != null && !it.isNotCached }
        val toRefreshJwt = activePurchases.filter { shouldRefreshJwt(it) }
        val message = "refreshJwtAndAcknowledgePurchases: toAcknowledge: $toAcknowledge, toRefreshJwt: $toRefreshJwt"
        if(toAcknowledge.isNotEmpty()) {
            // acknowledgeIfNeeded asserts the main thread, so it runs on Dispatchers.Main; the
            // first PVException stops the loop and reaches the verification loop.
            withContext(Dispatchers.Main) {
                toAcknowledge.forEach { p ->
                    acknowledgeIfNeeded(p)
                }
            }
        }
        if(toRefreshJwt.isEmpty()) {
            return
        }
        // Collected once and shared by every token request of this run.
        val deviceInfo = DeviceInfo.collect(context, appCore.preferences)
        toRefreshJwt.forEach { p ->
            val updated = updateJwt(p, p.jwt, deviceInfo)
            // updated is true only when a token was obtained; p.isAcknowledged comes from the
            // snapshot read above.
            if (!p.isAcknowledged && updated) {
                withContext(Dispatchers.Main) {
                    acknowledgeIfNeeded(p)
                }
            }
        }
    }

    suspend fun restorePurchasesSuspend(): Boolean {
        // A failed history query throws BRException before anything is written.
        val pastPurchases = getPurchaseHistory()
        val storedPurchases = withContext(Dispatchers.IO) {
            purchaseDao.getAll()
        }
        // History records are matched to stored entries by sku, not by token, so a sku already
        // stored under another token is not restored.
        val restoredEntries = pastPurchases.filter { pastPurchase ->
            storedPurchases.none { p ->
                pastPurchase.sku == p.sku
            }
        }.map { toPurchaseRecord(it) }
        val hiddenEntries = storedPurchases.filter { it.isHidden }
        // Returns true also when only hidden entries were unhidden.
        if(restoredEntries.isEmpty() && hiddenEntries.isEmpty()) {
            return false
        }
        withContext(Dispatchers.IO) {
            purchaseDao.insert(restoredEntries)
            hiddenEntries.forEach { purchaseDao.unhide(it.purchaseToken) }
        }
        // refreshPurchases asserts the main thread, so this function must be on it at this point.
        refreshPurchases(true)
        return true
    }

    /**
     * Queries all the previous purchases within this app. Suspends while the results are processed.
     * @return a list of [PurchaseHistoryRecord] objects if the request was successful. Can be empty.
     */
    private suspend fun getPurchaseHistory(): List<PurchaseHistoryRecord> {
        // INAPP is queried first, then SUBS; a failure of either throws and drops both results.
        return queryPurchaseHistory(BillingClient.SkuType.INAPP) +
                queryPurchaseHistory(BillingClient.SkuType.SUBS)
    }

    /**
     * Queries previous purchases for a specific type. Suspends while the results are processed.
     * @return a list of [PurchaseHistoryRecord] objects if the request was successful. Can be empty.
     */
    private suspend fun queryPurchaseHistory(@BillingClient.SkuType type: String): List<PurchaseHistoryRecord> {
        return suspendCancellableCoroutine { continuation ->
            billingClient.queryPurchaseHistoryAsync(type, PurchaseHistoryCallback(continuation))
        }
    }

    private suspend fun acknowledgeIfNeeded(purchase: PurchaseEntry) {
        LauncherUtil.assertOnMainThread()
        // A hidden entry throws IllegalStateException, which the verification loop does not catch,
        // since it catches only PVException.
        check(!purchase.isHidden)
        if (purchase.isNotCached) {
            throw PVException(6, purchase, RuntimeException("not cached"))
        }
        // The billing purchase is looked up by sku, not by token, and the first match is used.
        val billingPurchase = getPurchases().firstOrNull { it.sku == purchase.sku }
            ?: throw PVException(8, purchase, null)
        // Pending or already acknowledged purchases are left unchanged.
        if (!billingPurchase.isAcknowledged && billingPurchase.purchaseState == Purchase.PurchaseState.PURCHASED) {
            tryAcknowledgePurchase(billingPurchase)
        }
    }

    private suspend fun updateJwt(purchase: PurchaseEntry, currentJwt: String?, deviceInfo: DeviceInfo.Snapshot): Boolean {
        check(purchase.isPurchased && !purchase.isHidden)
        try {
            // currentJwt is sent with the request; a null result means no token was issued.
            val jwt = JwtRequester.requestJwt(appCore.httpClient, appCore.json, purchase, currentJwt, deviceInfo)
            if (purchase.isNotCached && jwt != null) {
                // a purchase that is no longer cached by the billing client must still be in the history
                val history = try {
                    val skuType = repository.getSkuType(purchase.sku)
                        ?: throw PVException(10, purchase, null)
                    queryPurchaseHistory(skuType)
                } catch (e: BRException) {
                    throw PVException(9, purchase, e)
                }
                if (history.none { it.sku == purchase.sku }) {
                    throw PVException(9, purchase, null)
                }
            }
            // The stored token is replaced even with null, so a token the server no longer issues
            // is not kept.
            if (purchase.jwt != jwt) {
                purchaseDao.updateJwt(purchase.purchaseToken, jwt)
            }
            if (jwt == null) {
                // For a purchase the billing client still returns, a missing token is an error;
                // otherwise 0x10 is set, which the mask in syncPurchaseEntries keeps and which
                // stops its token check from marking the entry changed.
                if (!purchase.isNotCached) {
                    throw PVException(3, purchase, HttpException(401))
                }
                purchaseDao.updateFlags(purchase.purchaseToken, purchase.flags or 0x10, purchase.flags)
                return false
            }
            var flags = updatedFlags(purchase)
            // Clears 0x20, the bit the catch below sets on server errors, when hasServerError is
            // true.
            if (purchase.hasServerError) {
                flags = flags and 0x20.inv()
            }
            if (flags != purchase.flags) {
                purchaseDao.updateFlags(purchase.purchaseToken, flags, purchase.flags)
            }
            return true
        } catch (e: PVException) {
            // Server errors set 0x20 on the entry before rethrowing; other PVExceptions, such as
            // codes 3, 9 and 10 thrown above, are rethrown unchanged.
            if (e.isServerError()) {
                purchaseDao.updateFlags(purchase.purchaseToken, purchase.flags or 0x20, purchase.flags)
            }
            throw e
        } catch (e: CancellationException) {
            // A cancellation is rethrown as a PVException with code 11, so callers see it as a
            // verification failure.
            throw PVException(11, purchase, e)
        } catch (e: Exception) {
            e.logError()
            throw PVException(5, purchase, e)
        }
    }

    private suspend fun tryAcknowledgePurchase(purchase: Purchase) {
        val message = "tryAcknowledgePurchase: " + purchase.toDebugString()
        check(!purchase.isAcknowledged && purchase.purchaseState == Purchase.PurchaseState.PURCHASED)

        // Suspends until the billing client answers; any code other than OK resumes with a
        // BRException, which the verification loop does not catch.
        suspendCancellableCoroutine<Unit> { continuation ->
            val params = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.purchaseToken).build()
            billingClient.acknowledgePurchase(params) { result ->
                if(result.responseCode == BillingClient.BillingResponseCode.OK) {
                    continuation.resume(Unit)
                } else {
                    continuation.resumeWithException(BRException(result))
                }
            }
        }
    }

    private fun shouldRefreshJwt(purchase: PurchaseEntry) : Boolean {
        if (purchase.isRevoked || purchase.isHidden || !purchase.isPurchased) {
            return false
        }
        // A purchase the client no longer returns is refreshed on every run unless a server error
        // was recorded.
        if (purchase.isNotCached && !purchase.hasServerError) {
            return true
        }
        // A missing or unparsable token, or one without exp or iat claims, is refreshed.
        val jwtToken = purchase.jwt ?: return true
        val jwt = try {
            JWT(jwtToken)
        } catch (e: Exception) {
            e.logError()
            return true
        }
        val validUntil = jwt.expiresAt ?: return true
        val issuedAt = jwt.issuedAt ?: return true
        val currentTime = System.currentTimeMillis()
        // Inside the validity window a recorded server error stops refreshing until expiry;
        // outside it, including a token issued in the future, the token is refreshed.
        if (issuedAt.time <= currentTime && currentTime <= validUntil.time) {
            if (purchase.hasServerError) {
                return false
            }
            // refresh once the last fifth of the validity period has been reached
            val refreshTime = (validUntil.time - (validUntil.time - issuedAt.time) * 0.19999999999999996).toLong()
            val message = "token will be refreshed after " + Date(refreshTime)
            return currentTime > refreshTime
        }
        return true
    }

    private fun processPurchases(purchases: List<Purchase>) {
        LauncherUtil.assertOnMainThread()
        // startPurchaseVerification calls updateProAccess, which asserts the main thread, so this
        // coroutine must resume on it after the IO block.
        appCore.launch {
            val changed = withContext(Dispatchers.IO) {
                syncPurchaseEntries(purchases)
            }
            if (changed) {
                startPurchaseVerification()
            }
        }
    }

    /** The purchases last read from the billing client. */
    inner class CachedPurchases {
        fun getPurchases(): List<Purchase> = purchaseCache
    }

    val cachedPurchases = CachedPurchases()

    /** Syncs the stored entries with [purchases]; true when they need to be verified. */
    fun compareWithDatabaseBlock(purchases: List<Purchase>): Boolean = syncPurchaseEntries(purchases)

    fun getPurchases(): List<Purchase> {
        if (!billingClient.isReady) {
            return listOf()
        }
        val purchases = ArrayList<Purchase>()
        // INAPP purchases come first, then SUBS; a null list from either query counts as empty.
        purchases.addAll(billingClient.queryPurchases(BillingClient.SkuType.INAPP).purchasesList ?: listOf())
        purchases.addAll(billingClient.queryPurchases(BillingClient.SkuType.SUBS).purchasesList ?: listOf())
        return purchases
    }

    private fun purchaseFlags(purchase: Purchase): Int {
        // Example: a purchased, acknowledged, auto-renewing purchase gives 0x1 | 0x2 | 0x40 =
        // 0x43; a pending one gets no 0x1.
        var flags = 0

        if(purchase.purchaseState == Purchase.PurchaseState.PURCHASED) {
            flags = flags.or(0x1)
        }
        if(purchase.isAcknowledged) {
            flags = flags.or(0x2)
        }
        if(purchase.isAutoRenewing) {
            flags = flags.or(0x40)
        }
        return flags;
    }

    /**
     * Brings the stored purchase entries in line with the purchases of the billing client.
     * @return whether the purchases need to be verified
     */
    private fun syncPurchaseEntries(purchases: List<Purchase>): Boolean {
        // Matching uses the purchase token: pairs found on both sides, billing purchases without
        // an entry, and entries without a billing purchase.
        val entries = purchaseDao.getAll()
        val matched = purchases.mapNotNull { purchase ->
            entries.firstOrNull { matchesToken(purchase, it) }?.let { Pair(purchase, it) }
        }
        val newPurchases = purchases.filter { purchase -> entries.none { matchesToken(purchase, it) } }
        val missingEntries = entries.filter { entry -> purchases.none { matchesToken(it, entry) } }
        var changed: Boolean
        if (newPurchases.isNotEmpty()) {
            // New entries start without a token, so the verification that changed starts requests
            // one for those that are purchased.
            val newEntries = newPurchases.map { purchase ->
                PurchaseEntry(
                    purchase.purchaseToken,
                    purchase.sku,
                    purchase.purchaseTime,
                    purchase.orderId,
                    null,
                    purchaseFlags(purchase)
                )
            }
            try {
                // A failed insert is only logged; changed stays true so verification still runs.
                purchaseDao.insert(newEntries)
            } catch (e: Exception) {
                ErrorLogger.log(e)
            }
            changed = true
        } else {
            changed = false
        }
        for (entry in missingEntries) {
            // Entries that the billing client no longer returns get 0x8. Entries already marked that
            // way only need verification while they are purchased, visible and not revoked.
            if (entry.isNotCached) {
                if (!entry.isPurchased || entry.isHidden || entry.isRevoked) {
                    continue
                }
            } else {
                try {
                    purchaseDao.updateFlags(entry.purchaseToken, entry.flags or 0x8, entry.flags)
                } catch (e: Exception) {
                    ErrorLogger.log(e)
                }
            }
            changed = true
        }
        for ((purchase, entry) in matched) {
            if (purchase.sku != entry.sku) {
                // A changed sku is logged as an error, the stored sku is replaced and the entry
                // counts as changed.
                IllegalStateException("sku changed from: " + purchase.sku + " to " + entry.sku).logError()
                try {
                    purchaseDao.updateSku(purchase.purchaseToken, purchase.sku)
                } catch (e: Exception) {
                    ErrorLogger.log(e)
                }
                changed = true
            }
            // An orderId or purchaseTime change alone does not mark the entry changed; a failed
            // orderId write is not even logged.
            if (purchase.orderId != entry.orderId) {
                try {
                    purchaseDao.updateOrderId(purchase.purchaseToken, purchase.orderId)
                } catch (e: Exception) {
                }
            }
            if (purchase.purchaseTime != entry.purchaseTime) {
                try {
                    purchaseDao.updatePurchaseTime(purchase.purchaseToken, purchase.purchaseTime)
                } catch (e: Exception) {
                    ErrorLogger.log(e)
                }
            }
            val oldFlags = entry.flags
            // keep the locally managed flags, take 0x1, 0x2 and 0x40 from the billing client and
            // clear 0x8, since the billing client returns this purchase
            val flags = (oldFlags and 0x4B.inv()) or purchaseFlags(purchase)
            if (flags != oldFlags) {
                val message = "Flags changed: " + entry.flags + " > " + flags
                var updated = false
                try {
                    purchaseDao.updateFlags(purchase.purchaseToken, flags, oldFlags)
                    updated = true
                } catch (e: Exception) {
                }
                // The cancellation events fire only when the write succeeded and 0x40 went from
                // set to clear; 0x100 in the old flags adds the free-trial event.
                if (updated && (flags and 0x40) != 0x40 && (oldFlags and 0x40) == 0x40) {
                    if ((oldFlags and 0x100) == 0x100) {
                        appCore.analytics.logEvent("pro_sub_cancelled_free_trial")
                    }
                    appCore.analytics.logEvent("pro_sub_cancelled")
                }
                changed = true
            }
            // shouldRefreshJwt sees the entry as read before this sync, not the flags just
            // written.
            if ((flags and 0x1) == 0x1 && (flags and 0x10) != 0x10 && shouldRefreshJwt(entry)) {
                changed = true
            }
            // An unacknowledged purchased item needs a verification run to be acknowledged; a
            // pending one loses any stored token; other states are only logged.
            when (purchase.purchaseState) {
                Purchase.PurchaseState.PURCHASED -> if (!purchase.isAcknowledged) {
                    changed = true
                }
                Purchase.PurchaseState.PENDING -> if (entry.jwt != null) {
                    try {
                        purchaseDao.updateJwt(purchase.purchaseToken, null)
                        changed = true
                    } catch (e: Exception) {
                        ErrorLogger.log(e)
                    }
                }
                else -> SwitchCaseException(purchase.purchaseState).logError()
            }
        }
        if (DebugFlags.simulateVerificationError()) {
            return true
        }
        return changed
    }

    private fun createProStatus(result: PurchaseEvaluator.Result): ProStatus {
        // Only valid purchases count toward pro; each DebugFlags check can drop one product type.
        val productTypes = result.validPurchases.map { repository.getProductType(it.sku) }
        val hasProIap = productTypes.contains(ProductType.PRO_IAP) && !DebugFlags.ignoreProIap()
        val hasProSub = productTypes.contains(ProductType.PRO_SUB) && !DebugFlags.ignoreProSub()
        val autoRenewing = result.validPurchases.any { (it.flags and 0x40) == 0x40 }
        val hasInvalidPurchases = result.invalidPurchases.isNotEmpty()
        // Example: past purchases of only a PRO_IAP sku leave the user trial eligible; any past
        // PRO_SUB sku makes it false unless forced.
        val trialEligible = result.pastPurchases.none { repository.getProductType(it.sku) == ProductType.PRO_SUB } ||
                DebugFlags.forceTrialEligible()
        return ProStatus(hasProIap, hasProSub, autoRenewing, hasInvalidPurchases, trialEligible)
    }

    inner class PurchaseHistoryCallback(
        continuation: CancellableContinuation<List<PurchaseHistoryRecord>>
    ) : PurchaseHistoryResponseListener {
        /**
         * Only the first response is handled; the continuation is held weakly, so once it has been
         * collected no resume happens.
         */
        private var responded = false
        private val ref = WeakReference(continuation)

        override fun onPurchaseHistoryResponse(result: BillingResult, historyRecordList: MutableList<PurchaseHistoryRecord>?) {
            if(responded) return
            responded = true

            val responseCode = result.responseCode
            // OK resumes with the records, a null list as empty; SERVICE_DISCONNECTED asks the
            // repository to reconnect; SERVICE_UNAVAILABLE and ERROR skip logging; each non-OK
            // code ends in a BRException.
            if (responseCode != BillingClient.BillingResponseCode.SERVICE_DISCONNECTED) {
                if (responseCode == BillingClient.BillingResponseCode.OK) {
                    ref.get()?.resume(historyRecordList ?: listOf())
                    return
                }
                if (responseCode != BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE &&
                    responseCode != BillingClient.BillingResponseCode.ERROR) {
                    BRException(result).logError()
                }
            } else {
                repository.reconnect()
            }
            ref.get()?.resumeWithException(BRException(result))
        }
    }

    private fun toPurchaseRecord(record: PurchaseHistoryRecord): PurchaseEntry {
        // Restored entries get an empty orderId, no token and flags 15, which is 0x1, 0x2, 0x4 and
        // 0x8 together: the purchased and acknowledged bits of purchaseFlags plus the bit
        // syncPurchaseEntries sets for entries the client does not return.
        return PurchaseEntry(
            record.purchaseToken,
            record.sku,
            record.purchaseTime,
            "",
            null,
            15
        )
    }

    private fun matchesToken(purchase: Purchase, entry: PurchaseEntry): Boolean {
        return purchase.purchaseToken == entry.purchaseToken
    }

    private fun updatedFlags(
        entry: PurchaseEntry,
    ): Int {
        // 0x200 records that the first purchase events were handled, and 0x100 that the last
        // fetched info reported a free trial.
        var flags = entry.flags
        val reported = flags and 0x200
        // With 0x200 set and 0x100 clear nothing is left to report, so no request is made.
        if (reported == 0x200 && (flags and 0x100) != 0x100) {
            return flags
        }
        val analytics = appCore.analytics
        // In-app pro purchases get 0x200 even when not reportable, so later calls return early
        // unless 0x100 is set.
        if (repository.getProductType(entry.sku) == ProductType.PRO_IAP) {
            if (entry.isReportable) {
                analytics.logEvent("pro_unlocked")
                analytics.logEvent("pro_paid")
                analytics.logEvent("pro_iap_paid")
            }
            flags = flags or 0x200
        } else if ((flags and 0x40) == 0x40) {
            // A failed info request is logged and leaves the flags unchanged.
            val response = try {
                repository.fetchPurchaseInfo(appCore.json, appCore.httpClient, entry)
            } catch (e: PVException) {
                e.logError()
                null
            }
            if (response != null) {
                val wasFreeTrial = (flags and 0x100) == 0x100
                val freeTrial = response.isFreeTrial
                val yearly = repository.getSubscriptionPeriod(entry.sku) == SubscriptionPeriod.YEARLY
                if (reported != 0x200) {
                    if (entry.isReportable) {
                        if (freeTrial) {
                            analytics.logEvent("pro_sub_started_free_trial")
                            analytics.logEvent("pro_unlocked")
                        } else {
                            analytics.logEvent("pro_sub_paid")
                            if (yearly) {
                                analytics.logEvent("pro_sub_yearly_paid")
                            }
                            analytics.logEvent("pro_paid")
                            analytics.logEvent("pro_unlocked")
                        }
                    }
                    flags = flags or 0x200
                } else if (wasFreeTrial && !freeTrial) {
                    analytics.logEvent("pro_sub_paid")
                    if (yearly) {
                        analytics.logEvent("pro_sub_yearly_paid")
                    }
                    analytics.logEvent("pro_paid")
                }
                // Example: flags 0x341 with a non-trial response log the paid events and become
                // 0x241.
                flags = if (freeTrial) flags or 0x100 else flags and 0x100.inv()
            }
        }
        return flags
    }
}
