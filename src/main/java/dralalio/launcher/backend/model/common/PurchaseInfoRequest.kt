/*
 * Serializable request body pairing a product SKU with its purchase token.
 */
package dralalio.launcher.backend.model.common

import kotlinx.serialization.Serializable

@Serializable
data class PurchaseInfoRequest(
    val sku: String,
    val purchaseToken: String
)
