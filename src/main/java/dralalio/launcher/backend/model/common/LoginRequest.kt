/*
 * Serializable login payload; oldToken is optional and defaults to null when omitted.
 */
package dralalio.launcher.backend.model.common

import kotlinx.serialization.Serializable

@Serializable
data class LoginRequest(
    val purchaseToken: String,
    val sku: String,
    val deviceId: String,
    val oldToken: String? = null
) {
}
