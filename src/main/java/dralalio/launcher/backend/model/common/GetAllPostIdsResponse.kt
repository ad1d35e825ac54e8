/*
 * Reply that carries a status code and a nullable list of integer post ids, tagged get_post_ids.
 */
package dralalio.launcher.backend.model.common

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("get_post_ids")
data class GetAllPostIdsResponse(
    override val status: Int,
    val data: List<Int>?,
) : WebSocketResponse()
