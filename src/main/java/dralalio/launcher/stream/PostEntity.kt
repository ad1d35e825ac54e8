/*
 * Flat copy of a backend Post; the secondary constructor stores isFlagged as flags 1 when flagged
 * and 0 otherwise.
 */
package dralalio.launcher.stream

import dralalio.launcher.backend.model.common.Post

data class PostEntity(val id: Int, val title: String?, val type: String?, val timestamp: Long, val imgUrl: String?, val content: String?, var flags: Int) {

    constructor(post: Post) : this(post.id, post.title, post.type, post.timestamp, post.imgUrl, post.content,
            if (post.isFlagged) {
                1
            } else {
                0
            }
    )

}
