package dralalio.launcher.purchase.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.Toast
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.WindowCompat
import androidx.core.view.doOnLayout
import androidx.lifecycle.lifecycleScope
import com.android.billingclient.api.BillingClient
import dralalio.launcher.R
import dralalio.launcher.purchase.BillingPeriod
import dralalio.launcher.purchase.PromotionBanner
import dralalio.launcher.purchase.PurchaseViewModel
import dralalio.launcher.util.BRException
import kotlinx.coroutines.launch

/** The pro screen: what pro unlocks, shown over a sliding background. */
class PurchaseProActivity : AppCompatActivity() {

    companion object {
        fun createIntent(context: Context): Intent = Intent(context, PurchaseProActivity::class.java)
    }

    val viewModel: PurchaseViewModel by viewModels()

    /** The activity that holds the backgrounds' views. */
    val baseActivity: PurchaseProActivity get() = this

    /** The container the backgrounds add their views to. */
    lateinit var contentContainer: ViewGroup
        private set

    /** The promotion on offer, shown first in the list. */
    val promotionBanner: PromotionBanner?
        get() = viewModel.launcherContext.purchaseManager.getPromoBanner()

    private var background: PurchaseBackground? = null
    private var navigationBarHeight = 0
    private var sheetHeight = 0
    private var closing = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        contentContainer = FrameLayout(this)
        setContentView(contentContainer)
        contentContainer.setOnApplyWindowInsetsListener { view, insets ->
            @Suppress("DEPRECATION")
            navigationBarHeight = insets.systemWindowInsetBottom
            updateBottomPadding()
            view.onApplyWindowInsets(insets)
        }
        val background = ProLockedBackground(this)
        this.background = background
        lifecycleScope.launch {
            background.onCreateSuspend()
            background.show()
        }
        if (viewModel.launcherContext.purchaseManager.purchaseFlags.isFree) {
            addPurchaseSheet()
        } else {
            addSubscriberSheet()
        }
    }

    /**
     * For a pro user: restore, and for a subscriber also switching the period and the
     * subscriptions page.
     */
    private fun addSubscriberSheet() {
        val manager = viewModel.launcherContext.purchaseManager
        val buttons = addSheet()
        lifecycleScope.launch {
            val label = when (manager.getActivePurchasePeriod()) {
                BillingPeriod.MONTHLY -> R.string.purchase_button_switch_to_yearly
                BillingPeriod.YEARLY -> R.string.purchase_button_switch_to_monthly
                else -> 0
            }
            if (label != 0) {
                addButton(buttons, label, 0) {
                    manager.tryChangeSubscriptionPeriod(viewModel.launcherContext, this@PurchaseProActivity)
                }
                addButton(buttons, R.string.purchase_button_manage_subscriptions, 1) { manager.openSubscriptions(it) }
            }
        }
    }

    /** Adds a button for [label] at [index] of [buttons], before the restore button. */
    private fun addButton(buttons: LinearLayout, label: Int, index: Int, onClick: (View) -> Unit) {
        buttons.addView(Button(this).apply {
            setText(label)
            setOnClickListener(onClick)
        }, index, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
    }

    /** A sheet at the bottom with one button per pro product; a promotion's skus replace the usual ones. */
    private fun addPurchaseSheet() {
        val manager = viewModel.launcherContext.purchaseManager
        val skus = manager.sku()
        val promotionSkus = promotionBanner?.skus
        val products = listOf(
            (promotionSkus?.first ?: skus.first) to R.string.purchase_button_monthly,
            (promotionSkus?.second ?: skus.second) to R.string.purchase_button_yearly,
            (promotionSkus?.third ?: skus.third) to R.string.purchase_button_lifetime
        )
        val buttons = addSheet()
        for ((index, product) in products.withIndex()) {
            addButton(buttons, product.second, index) { buy(product.first) }
        }
    }

    /** A sheet at the bottom whose buttons end with restoring earlier purchases. */
    private fun addSheet(): LinearLayout {
        val buttons = LinearLayout(this).apply { orientation = LinearLayout.VERTICAL }
        addButton(buttons, R.string.purchase_button_restore, 0) {
            viewModel.launcherContext.purchaseManager.restorePurchasesAndShowUserResult()
        }
        val sheet = SheetView(this)
        val padding = (16 * resources.displayMetrics.density).toInt()
        sheet.setPadding(padding, padding, padding, padding)
        sheet.addView(buttons, ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        contentContainer.addView(sheet, FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM))
        sheet.doOnLayout {
            sheetHeight = it.height
            updateBottomPadding()
        }
        return buttons
    }

    /** Keeps the list clear of the navigation bar and the purchase sheet. */
    private fun updateBottomPadding() {
        background?.applyBottomPadding(navigationBarHeight + sheetHeight)
    }

    /** Runs the billing flow for [sku]; the screen closes once the purchase went through. */
    private fun buy(sku: String) {
        val manager = viewModel.launcherContext.purchaseManager
        lifecycleScope.launch {
            val isSubscription = manager.getSkuType(sku) == BillingClient.SkuType.SUBS
            try {
                val skuDetails = manager.querySkuDetails(listOf(sku), isSubscription).firstOrNull()
                if (skuDetails == null) {
                    Toast.makeText(this@PurchaseProActivity, R.string.error_purchase_unavailable, Toast.LENGTH_LONG).show()
                    return@launch
                }
                manager.launchPurchaseFlow(this@PurchaseProActivity, skuDetails)
                finish()
            } catch (e: BRException) {
                // cancelled or failed purchase, errors are reported by the purchase manager
            }
        }
    }

    /** Lets the content draw behind the system bars; the backgrounds apply the insets. */
    fun prepareLayout() {
        WindowCompat.setDecorFitsSystemWindows(window, false)
        contentContainer.systemUiVisibility = contentContainer.systemUiVisibility or
            View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
    }

    override fun onResume() {
        super.onResume()
        background?.onResume()
    }

    override fun onPause() {
        background?.onPause()
        super.onPause()
    }

    /** Plays the background's closing animation before finishing. */
    override fun onBackPressed() {
        val background = background
        if (background == null || closing) {
            super.onBackPressed()
            return
        }
        closing = true
        lifecycleScope.launch {
            background.destroyAndWaitForAnimation()
            this@PurchaseProActivity.background = null
            finish()
        }
    }
}
