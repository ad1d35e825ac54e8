package dralalio.launcher.backend.model.common

import kotlinx.serialization.Serializable

/** A post of the news stream; votes carry their options. */
@Serializable
data class Post(
    val id: Int,
    val title: String? = null,
    val type: String? = null,
    val timestamp: Long,
    val imgUrl: String? = null,
    val content: String? = null,
    val isFlagged: Boolean = false,
    val options: List<VoteOption>? = null,
)
