/*
 * Reply to a get_post request that holds a status code and a nullable Post.
 */
package dralalio.launcher.backend.model.common

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("get_post")
data class GetPostByIdResponse(
    override val status: Int,
    val data: Post?,
) : WebSocketResponse()
