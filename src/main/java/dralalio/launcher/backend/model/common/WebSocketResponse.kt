package dralalio.launcher.backend.model.common

import kotlinx.serialization.Serializable

/**
 * An answer on the stream socket. Sealed and serializable, so subclasses are decoded by their
 * type discriminator; status is an HTTP-like code, 200 on success.
 */
@Serializable
sealed class WebSocketResponse {
    abstract val status: Int
}
