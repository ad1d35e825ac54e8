/*
 * Serialized as a WebSocketRequest subtype tagged "get_post_ids", carrying only the lastSync
 * value.
 */
package dralalio.launcher.backend.model.common

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("get_post_ids")
data class GetAllPostIdsRequest(
    private val lastSync: Long,
) : WebSocketRequest()
