package dralalio.launcher.stream

import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RadioButton
import dralalio.launcher.R
import dralalio.launcher.purchase.TestHub
import java.io.DataInputStream
import java.net.InetAddress
import java.net.ServerSocket
import java.security.MessageDigest
import java.util.Base64
import java.util.concurrent.CopyOnWriteArrayList
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The news stream over a loopback WebSocket server: ids, then each post, then its votes. */
@RunWith(RobolectricTestRunner::class)
class StreamModelTest {
    private val server = ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"))
    private val received = CopyOnWriteArrayList<String>()

    @After
    fun tearDown() {
        server.close()
        TestHub.shutdown()
    }

    /** Answers each request of the stream protocol with the matching response. */
    private fun answer(request: String): String = when (Regex("\"type\":\"(\\w+)\"").find(request)!!.groupValues[1]) {
        "get_post_ids" -> """{"type":"get_post_ids","status":200,"data":[5]}"""
        "get_post" -> """{"type":"get_post","status":200,"data":{"id":5,"title":"Poll","type":"vote","timestamp":2000,"options":[{"id":1,"data":"Yes"},{"id":2,"data":"No"}]}}"""
        "vote" -> """{"type":"vote","status":200}"""
        else -> """{"type":"get_votes","status":200,"id":5,"voteData":{"1":3,"2":4}}"""
    }

    private fun serveOneSocket() = Thread {
        try {
            server.accept().use { socket ->
                val input = DataInputStream(socket.getInputStream())
                val key = generateSequence { input.readLine() }.takeWhile { it.isNotEmpty() }.toList()
                    .first { it.startsWith("Sec-WebSocket-Key:", true) }.substringAfter(":").trim()
                val accept = Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-1")
                    .digest((key + "258EAFA5-E914-47DA-95CA-C5AB0DC85B11").toByteArray()))
                val out = socket.getOutputStream()
                out.write("HTTP/1.1 101 Switching Protocols\r\nUpgrade: websocket\r\nConnection: Upgrade\r\nSec-WebSocket-Accept: $accept\r\n\r\n".toByteArray())
                while (true) {
                    val opcode = input.readUnsignedByte() and 0x0f
                    var length = (input.readUnsignedByte() and 0x7f).toLong()
                    if (length == 126L) length = input.readUnsignedShort().toLong() else if (length == 127L) length = input.readLong()
                    val mask = ByteArray(4).also { input.readFully(it) }
                    val payload = ByteArray(length.toInt()).also { input.readFully(it) }
                    if (opcode == 8) break
                    val text = String(ByteArray(payload.size) { (payload[it].toInt() xor mask[it % 4].toInt()).toByte() })
                    received += text
                    val reply = answer(text).toByteArray()
                    val size = if (reply.size < 126) byteArrayOf(reply.size.toByte()) else byteArrayOf(126, (reply.size shr 8).toByte(), reply.size.toByte())
                    out.write(byteArrayOf(0x81.toByte()) + size + reply)
                }
            }
        } catch (e: Exception) {
            // the test ended
        }
    }.apply { isDaemon = true }.start()

    @Test
    fun loadsPostsAndTheirVotesOverTheSocket() {
        serveOneSocket()
        val hub = TestHub.create(mapOf("stream_url" to "http://127.0.0.1:${server.localPort}/"))
        val model = StreamModel(RuntimeEnvironment.getApplication())
        val posts = model.postsAdapter.getPosts()
        val loaded = TestHub.idleUntil { (0 until posts.size()).any { posts[it].votes != null } }
        assertTrue("received $received, ${posts.size()} posts", loaded)
        val items = (0 until posts.size()).map { posts[it] }
        assertEquals(setOf(5, PostItem.LOCAL_ID), items.map { it.post.id }.toSet())
        val votes = items.single { it.post.id == 5 }.votes!!
        assertEquals(listOf(3, 4), listOf(votes[1], votes[2]))
        assertTrue(received[0].contains("\"lastSync\":0"))
        assertTrue(hub.prefs.getLong("dralalio.launcher.key.STREAM_LAST_SYNC_TIME", 0) > 0)
        // The poll's tile offers its options; picking one sends the vote.
        val adapter = model.postsAdapter
        val tile = adapter.onCreateViewHolder(FrameLayout(hub.context), 3) as PostAdapter.VoteViewHolder
        adapter.onBindViewHolder(tile, items.indexOfFirst { it.post.id == 5 })
        val options = tile.itemView.findViewById<LinearLayout>(R.id.stream_vote_items)
        assertEquals(listOf("Yes", "No"), (0 until options.childCount).map { (options.getChildAt(it) as RadioButton).text.toString() })
        options.getChildAt(1).performClick()
        assertTrue(TestHub.idleUntil { received.any { it.contains("\"type\":\"vote\",\"postId\":5,\"optionId\":2") } })
    }
}
