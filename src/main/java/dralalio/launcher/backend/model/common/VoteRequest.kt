/*
 * WebSocket request that votes for one option on a post.
 */
package dralalio.launcher.backend.model.common

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("vote")
data class VoteRequest(val postId: Int, val optionId: Int) : WebSocketRequest()
