package dralalio.launcher.purchase

import app.widget.PromotionIcon
import dralalio.launcher.R
import dralalio.launcher.core.AppCore

/**
 * Finds the promotion currently on offer. A promotion is configured by saved values:
 * "promotion_enabled", its skus "promotion_sku_sub_monthly", "promotion_sku_sub" and
 * "promotion_sku_iap" (at least one), and optionally "promotion_message".
 */
class PurchaseDialogHelper(
    private val appCore: AppCore,
    private val purchaseModel: PurchaseModel
) {
    fun currentPromotion(): PromotionBanner? {
        val saveSystem = appCore.saveSystem
        if (saveSystem.getBoolean("promotion_enabled") != true) return null
        val skus = PromotionSkus<String>(
            saveSystem.getString("promotion_sku_sub_monthly"),
            saveSystem.getString("promotion_sku_sub"),
            saveSystem.getString("promotion_sku_iap")
        )
        // The promotion only counts with at least one pro sku of its own.
        val proSkus = listOfNotNull(skus.first, skus.second, skus.third)
        if (proSkus.none { purchaseModel.parseProSku(it) != null }) return null
        val context = appCore.context
        return PromotionBanner(
            context,
            icon = PromotionIcon(R.drawable.ic_niagara_outlined_with_spark),
            title = skus,
            message = saveSystem.getString("promotion_message") ?: context.getString(R.string.purchase_special_offer),
            dismissible = true
        )
    }
}
