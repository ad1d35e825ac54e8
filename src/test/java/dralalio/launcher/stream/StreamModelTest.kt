/*
 * Runs StreamModel against a small WebSocket server on a loopback socket, implemented here by
 * hand. serveOneSocket accepts one connection, completes the handshake, reads masked client
 * frames, logs each text into received and answers it through answer(). The replies follow the
 * protocol's order: post ids, then each post, then the poll's votes. The tests point the hub's
 * stream_url at that server and check the model's posts, the poll tile and its vote bars, and the
 * settings path into StreamActivity. They also check that clearing the model closes its socket and
 * that saved posts are reused after a restart.
 */
package dralalio.launcher.stream

import android.graphics.Canvas
import android.graphics.Paint
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import androidx.recyclerview.widget.RecyclerView
import dralalio.launcher.settings.SettingsActivity
import java.time.Duration
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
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
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The news stream over a loopback WebSocket server: ids, then each post, then its votes. */
@RunWith(RobolectricTestRunner::class)
class StreamModelTest {
    private val server = ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"))
    /**
     * The server thread writes this list and the test thread reads it, so it is a concurrent list.
     */
    private val received = CopyOnWriteArrayList<String>()

    @After
    fun tearDown() {
        // Closing the socket makes a blocked accept or read throw, which ends the server thread.
        server.close()
        TestHub.shutdown()
    }

    /**
     * The poll lists Red (option 2) before Blue (option 1), so the order on screen and the option
     * ids differ.
     */
    private val served = mapOf(
        5 to """{"id":5,"title":"Poll","type":"vote","timestamp":2000,"options":[{"id":2,"data":"Red"},{"id":1,"data":"Blue"}]}""",
        6 to """{"id":6,"title":"First","type":"article","timestamp":3000}""",
        7 to """{"id":7,"title":"Second","type":"article","timestamp":4000}""")

    /** Answers each request of the stream protocol with the matching response; after a sync no id is new. */
    private fun answer(request: String): String = when (Regex("\"type\":\"(\\w+)\"").find(request)!!.groupValues[1]) {
        "get_post_ids" -> """{"type":"get_post_ids","status":200,"data":${if (request.contains("\"lastSync\":0")) served.keys else "[]"}}"""
        "get_post" -> """{"type":"get_post","status":200,"data":${served[Regex("\"id\":(\\d+)").find(request)!!.groupValues[1].toInt()]}}"""
        "vote" -> """{"type":"vote","status":200}"""
        else -> """{"type":"get_votes","status":200,"id":5,"voteData":{"1":5,"2":3}}"""
    }

    /**
     * Serves exactly one connection on a daemon thread, so a blocked thread cannot keep the JVM
     * alive. Any exception ends the thread quietly.
     */
    private fun serveOneSocket() = Thread {
        try {
            server.accept().use { socket ->
                val input = DataInputStream(socket.getInputStream())
                // Reads the request header lines up to the blank line and takes the
                // Sec-WebSocket-Key value, matching the header name case-insensitively.
                val key = generateSequence { input.readLine() }.takeWhile { it.isNotEmpty() }.toList()
                    .first { it.startsWith("Sec-WebSocket-Key:", true) }.substringAfter(":").trim()
                // As the WebSocket handshake requires, the accept value is the Base64 of the SHA-1
                // of the key joined with the protocol's fixed GUID.
                val accept = Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-1")
                    .digest((key + "258EAFA5-E914-47DA-95CA-C5AB0DC85B11").toByteArray()))
                val out = socket.getOutputStream()
                out.write("HTTP/1.1 101 Switching Protocols\r\nUpgrade: websocket\r\nConnection: Upgrade\r\nSec-WebSocket-Accept: $accept\r\n\r\n".toByteArray())
                while (true) {
                    // Only the low four bits, the opcode, are used; the FIN bit is ignored.
                    val opcode = input.readUnsignedByte() and 0x0f
                    // The seven length bits: 126 means a 16-bit length follows, and 127 means a
                    // 64-bit length follows. The mask bit is dropped, and four mask bytes are read
                    // for every frame.
                    var length = (input.readUnsignedByte() and 0x7f).toLong()
                    if (length == 126L) length = input.readUnsignedShort().toLong() else if (length == 127L) length = input.readLong()
                    val mask = ByteArray(4).also { input.readFully(it) }
                    val payload = ByteArray(length.toInt()).also { input.readFully(it) }
                    // The payload has already been read, so a close frame (opcode 8) only logs
                    // closed and stops the loop.
                    if (opcode == 8) { received += "closed"; break }
                    // Unmasks each byte by XOR with the mask byte at its index modulo 4; for
                    // example, payload byte 5 uses mask byte 1.
                    val text = String(ByteArray(payload.size) { (payload[it].toInt() xor mask[it % 4].toInt()).toByte() })
                    received += text
                    val reply = answer(text).toByteArray()
                    // Server frames go out unmasked. Lengths below 126 fit in one byte, and larger
                    // ones are sent as 126 plus a big-endian 16-bit length; for example, 300 bytes
                    // become 126, 1, 44.
                    val size = if (reply.size < 126) byteArrayOf(reply.size.toByte()) else byteArrayOf(126, (reply.size shr 8).toByte(), reply.size.toByte())
                    // 0x81 marks a final text frame.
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
        // The hub's stream_url points at the port of the loopback server.
        val hub = TestHub.create(mapOf("stream_url" to "http://127.0.0.1:${server.localPort}/"))
        val model = StreamModel(RuntimeEnvironment.getApplication())
        val posts = model.postsAdapter.getPosts()
        // The protocol delivers votes last, so any post with votes means the whole exchange has
        // run.
        val loaded = TestHub.idleUntil { (0 until posts.size()).any { posts[it].votes != null } }
        assertTrue("received $received, ${posts.size()} posts", loaded)
        val items = (0 until posts.size()).map { posts[it] }
        // Besides the three served posts, the model holds one item with PostItem.LOCAL_ID.
        assertEquals(setOf(5, 6, 7, PostItem.LOCAL_ID), items.map { it.post.id }.toSet())
        val votes = items.single { it.post.id == 5 }.votes!!
        // Votes are keyed by option id: option 1 has 5 and option 2 has 3, as answer() serves
        // them.
        assertEquals(listOf(5, 3), listOf(votes[1], votes[2]))
        // The first request asks for everything, with lastSync 0.
        assertTrue(received[0].contains("\"lastSync\":0"))
        assertTrue(hub.prefs.getLong("dralalio.launcher.key.STREAM_LAST_SYNC_TIME", 0) > 0)
        // The poll's tile offers its options; picking one sends the vote.
        val adapter = model.postsAdapter
        // View type 3 yields the poll tile, as the cast requires; the tile is then bound at the
        // poll's position.
        val tile = adapter.onCreateViewHolder(FrameLayout(hub.context), 3) as PostAdapter.VoteViewHolder
        adapter.onBindViewHolder(tile, items.indexOfFirst { it.post.id == 5 })
        val options = tile.itemView.findViewById<LinearLayout>(R.id.stream_vote_items)
        assertEquals(listOf("Red", "Blue"), (0 until options.childCount).map { (options.getChildAt(it) as RadioButton).text.toString() })
        // Child 1 is Blue, whose option id is 1.
        options.getChildAt(1).performClick()
        assertTrue(TestHub.idleUntil { received.any { it.contains("\"type\":\"vote\",\"postId\":5,\"optionId\":1") } })
        // Rebound to a poll whose votes are not in yet: only its own options, shown, and no bars of the last poll.
        val results = tile.resultsView
        // A fresh PostItem of the same post has no votes yet.
        results.bind(PostItem(items.single { it.post.id == 5 }.post), model)
        assertEquals(2, options.childCount)
        assertEquals(View.VISIBLE, options.visibility)
        options.getChildAt(0).performClick()
        // Lets three seconds of main-looper time pass, so that posted work runs before drawing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        var bars = 0
        // A Canvas that only counts drawLine calls; each call draws one vote bar.
        results.draw(object : Canvas() {
            override fun drawLine(startX: Float, startY: Float, stopX: Float, stopY: Float, paint: Paint) { bars++ }
        })
        assertEquals(0, bars)
    }

    /**
     * Flattens the view tree depth-first, with each view before its children.
     */
    private fun views(view: View): List<View> =
        listOf(view) + ((view as? ViewGroup)?.let { group -> (0 until group.childCount).flatMap { views(group.getChildAt(it)) } } ?: emptyList())

    /**
     * Exactly one TextView must show the text; none or several fail the test.
     */
    private fun withText(root: View, text: String) = views(root).single { it is TextView && it.text.toString() == text }

    /** The stream screen as the settings entry opens it, once the poll's votes are in. */
    private fun streamScreen(): RecyclerView {
        val settings = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
        withText(settings.dialogRootView, settings.getString(R.string.pref_stream)).performClick()
        val stream = Robolectric.buildActivity(StreamActivity::class.java, shadowOf(settings).nextStartedActivity).setup().get()
        val list = stream.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as RecyclerView
        val model = list.adapter as PostAdapter
        assertTrue(TestHub.idleUntil { (0 until model.getPosts().size()).any { model.getPosts()[it].votes != null } })
        TestHub.settle()
        return list
    }

    @Test
    fun theStreamScreenShowsTheServersPostsAndPoll() {
        serveOneSocket()
        TestHub.create(mapOf("stream_url" to "http://127.0.0.1:${server.localPort}/"))
        val list = streamScreen()
        // Four rows: the three served posts and the model's local item.
        assertEquals(4, list.childCount)
        // withText also checks that each title and each option appears exactly once.
        for (title in listOf("Second", "First", "Poll", "Red", "Blue")) withText(list, title)
    }

    @Test
    fun eachVoteBarStandsBesideItsOwnOption() {
        serveOneSocket()
        TestHub.create(mapOf("stream_url" to "http://127.0.0.1:${server.localPort}/"))
        val list = streamScreen()
        withText(list, "Red").performClick()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        val lengths = mutableListOf<Float>()
        // Each drawLine call is one bar, and its length is its horizontal span.
        list.findViewById<VoteResultsView>(R.id.stream_vote_results).draw(object : Canvas() {
            override fun drawLine(startX: Float, startY: Float, stopX: Float, stopY: Float, paint: Paint) { lengths += stopX - startX }
        })
        // Red (3 of 8 votes) is the first option, Blue (5 of 8) the second.
        assertEquals(3 / 5f, lengths[0] / lengths[1], 0.01f)
    }

    @Test
    fun clearingTheModelClosesItsSocket() {
        serveOneSocket()
        TestHub.create(mapOf("stream_url" to "http://127.0.0.1:${server.localPort}/"))
        val store = ViewModelStore()
        // Created through a ViewModelStore, so that clearing the store calls the model's
        // onCleared, as a real owner would.
        val model = ViewModelProvider(store, ViewModelProvider.AndroidViewModelFactory(RuntimeEnvironment.getApplication())).get(StreamModel::class.java)
        assertTrue(TestHub.idleUntil { model.postsAdapter.getPosts().size() == 4 })
        store.clear()
        // The server logs closed only when it reads a close frame, so the model must have closed
        // its socket.
        assertTrue(TestHub.idleUntil { "closed" in received })
    }

    @Test
    fun afterARestartTheSavedPostsComeBack() {
        // Two server threads with one connection each: one for the model before the restart and
        // one for the model after it.
        repeat(2) { serveOneSocket() }
        val saved = mapOf("stream_url" to "http://127.0.0.1:${server.localPort}/")
        TestHub.create(saved)
        val first = StreamModel(RuntimeEnvironment.getApplication()).postsAdapter.getPosts()
        assertTrue(TestHub.idleUntil { first.size() == 4 })
        // Shuts the first hub down and builds a second one with the same settings.
        TestHub.shutdown()
        TestHub.create(saved)
        val posts = StreamModel(RuntimeEnvironment.getApplication()).postsAdapter.getPosts()
        // The second server answers a request with a later lastSync with no ids, so the four posts
        // must come from what the first run saved.
        assertTrue(TestHub.idleUntil { posts.size() == 4 })
        // Only ids newer than the last sync were asked for.
        assertFalse(received.last { it.contains("get_post_ids") }.contains("\"lastSync\":0"))
    }
}
