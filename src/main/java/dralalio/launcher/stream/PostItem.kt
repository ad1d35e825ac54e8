package dralalio.launcher.stream

import android.util.SparseIntArray
import dralalio.launcher.backend.model.common.Post

/** A post shown in the stream, with its vote counts once they are known. */
class PostItem(val post: Post) {

    companion object {
        /** The id of posts made on the device, which the server never uses. */
        const val LOCAL_ID = -1

        /** A post made on the device, shown as a chiplet. */
        fun create(title: String, timestamp: Long): PostItem =
            PostItem(Post(id = LOCAL_ID, title = title, type = "chiplet", timestamp = timestamp))
    }

    /** Votes per option id; null until the server sent them. */
    var votes: SparseIntArray? = null
        private set

    /** The tile type of the post: 1 chiplet, 2 article, 3 vote, 4 giveaway, 0 unknown. */
    val viewType: Int
        get() = when (post.type) {
            "chiplet" -> 1
            "article" -> 2
            "vote" -> 3
            "giveaway" -> 4
            else -> 0
        }

    fun setVoteData(voteData: SparseIntArray) {
        votes = voteData
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is PostItem || post != other.post) return false
        val votes = votes
        val otherVotes = other.votes
        if (votes == null || otherVotes == null) return votes == null && otherVotes == null
        if (votes.size() != otherVotes.size()) return false
        for (i in 0 until votes.size()) {
            if (votes.keyAt(i) != otherVotes.keyAt(i) || votes.valueAt(i) != otherVotes.valueAt(i)) return false
        }
        return true
    }

    override fun hashCode(): Int = post.hashCode()
}
