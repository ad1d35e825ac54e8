/*
 * Serializable login reply with a nullable sign-in token and an err field that defaults to null.
 */
package dralalio.launcher.backend.model.common

import kotlinx.serialization.Serializable

@Serializable
data class LoginResponse(
    val signInToken: String?,
    val err: String? = null
)
