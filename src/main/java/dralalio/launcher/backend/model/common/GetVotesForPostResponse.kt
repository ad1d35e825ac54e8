/*
 * Serializable get_votes reply holding a status, the post id and its vote data.
 */
package dralalio.launcher.backend.model.common

import android.util.SparseIntArray
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("get_votes")
data class GetVotesForPostResponse(
    override val status: Int,
    val id: Int,
    @Serializable(SparseIntArraySerializer::class)
    val voteData: SparseIntArray
): WebSocketResponse()
