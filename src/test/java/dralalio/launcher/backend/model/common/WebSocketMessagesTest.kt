package dralalio.launcher.backend.model.common

import android.util.SparseIntArray
import kotlinx.serialization.json.Json
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The stream socket's JSON: requests tagged by type, vote counts as an id -> count map. */
@RunWith(RobolectricTestRunner::class)
class WebSocketMessagesTest {
    private val json = Json

    @Test
    fun requestsCarryTheirTypeTag() {
        assertEquals("""{"type":"get_post_ids","lastSync":7}""", encodeRequest(GetAllPostIdsRequest(7), json))
        assertEquals("""{"type":"vote","postId":1,"optionId":2}""", encodeRequest(VoteRequest(1, 2), json))
    }

    @Test
    fun voteCountsRoundTripThroughTheSparseIntArraySerializer() {
        val votes = SparseIntArray().apply { put(2, 4); put(1, 3) }
        val text = json.encodeToString(WebSocketResponse.serializer(), GetVotesForPostResponse(200, 9, votes))
        assertEquals("""{"type":"get_votes","status":200,"id":9,"voteData":{"1":3,"2":4}}""", text)
        val back = json.decodeFromString(WebSocketResponse.serializer(), text) as GetVotesForPostResponse
        assertEquals(listOf(3, 4, 2), listOf(back.voteData[1], back.voteData[2], back.voteData.size()))
    }
}
