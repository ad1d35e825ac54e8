package dralalio.launcher.backend.model.common

import kotlinx.serialization.Serializable

/** The purchase-info server's answer about one subscription. */
@Serializable
data class PurchaseInfoResponse(
    val isFreeTrial: Boolean
)
