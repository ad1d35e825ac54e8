/*
 * Request that asks for one post by its integer id, tagged get_post.
 */
package dralalio.launcher.backend.model.common

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("get_post")
data class GetPostByIdRequest(
    val id: Int,
) : WebSocketRequest()
