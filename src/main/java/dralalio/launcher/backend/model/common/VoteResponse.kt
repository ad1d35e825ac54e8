/*
 * Serializable WebSocket response whose serial name is "vote"; it carries only an integer status.
 */
package dralalio.launcher.backend.model.common

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("vote")
data class VoteResponse(override val status: Int) : WebSocketResponse()
