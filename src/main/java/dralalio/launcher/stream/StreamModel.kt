package dralalio.launcher.stream

import android.app.Application
import android.os.Handler
import android.util.SparseArray
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import dralalio.launcher.backend.model.common.GetAllPostIdsRequest
import dralalio.launcher.backend.model.common.GetAllPostIdsResponse
import dralalio.launcher.backend.model.common.GetPostByIdRequest
import dralalio.launcher.backend.model.common.GetPostByIdResponse
import dralalio.launcher.backend.model.common.GetVotesForPostRequest
import dralalio.launcher.backend.model.common.GetVotesForPostResponse
import dralalio.launcher.backend.model.common.VoteRequest
import dralalio.launcher.backend.model.common.WebSocketRequest
import dralalio.launcher.backend.model.common.WebSocketResponse
import dralalio.launcher.backend.model.common.encodeRequest
import dralalio.launcher.core.LauncherApplication
import dralalio.launcher.core.LauncherContext
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.Request
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener

/**
 * Holds one stream socket. The flow is: fetch post ids changed since the last sync, then each post
 * not yet loaded, then the votes for each new post.
 */
class StreamModel(application: Application) : AndroidViewModel(application) {

    private val handler = Handler()

    val core: LauncherContext = LauncherApplication.get(application)

    private val postIds = ArrayList<Int>()

    private val posts = SparseArray<PostItem>()

    val postsAdapter = PostAdapter(this)

    private val loading = MutableLiveData<Boolean>()

    private val socketListener = object : WebSocketListener() {
        override fun onOpen(webSocket: WebSocket, response: Response) {
            // The socket is stored only here, so any request sent before the socket opens finds it
            // null and is not sent.
            this@StreamModel.webSocket = webSocket
            handler.post(this@StreamModel::refreshPostIds)
        }

        override fun onMessage(webSocket: WebSocket, text: String) {
            core.launch {
                handleMessage(text)
            }
        }

        override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) {
            this@StreamModel.webSocket = null
            // Try to reconnect after a second
            handler.postDelayed(this@StreamModel::connectWebSocket, 1000L)
        }

        override fun onClosed(webSocket: WebSocket, code: Int, reason: String) {
            this@StreamModel.webSocket = null
        }
    }

    private var webSocket: WebSocket? = null

    init {
        // Starts from the ids saved at the last sync; the server only sends ids newer than that.
        core.prefs.getString("dralalio.launcher.key.STREAM_POST_IDS", null)?.split(",")?.mapNotNullTo(postIds) { it.toIntOrNull() }
        connectWebSocket()

        // Add a welcome post with the installation date
        core.launch {
            val installTime = withContext(Dispatchers.IO) {
                core.appInfo.packageInfo.firstInstallTime
            }
            val post = PostItem.create("Installed Niagara Launcher!", installTime)
            postsAdapter.getPosts().add(post)
        }
    }

    fun connectWebSocket() {
        // When offline, nothing is opened and no retry is scheduled.
        if (core.connectivity.isOffline()) return
        if (webSocket == null) {
            // The socket is stored once it has been opened
            core.okHttpClient.newWebSocket(
                Request.Builder().url(core.saveSystem.getString("stream_url") ?: "https://stream.example/api").build(),
                socketListener
            )
        }
    }

    fun requestVotesForPost(id: Int) {
        core.launch {
            val request = GetVotesForPostRequest(id)
            sendRequest(request)
        }
    }

    /** Sends the user's choice in a vote. */
    fun vote(postId: Int, optionId: Int) {
        core.launch {
            sendRequest(VoteRequest(postId, optionId))
        }
    }

    fun refreshPostIds() {
        // Indicate that we're loading
        loading.value = true
        core.launch {
            // A value of 0 means no sync has been recorded yet. Otherwise it holds epoch
            // milliseconds.
            val lastSyncTime = core.prefs.getLong("dralalio.launcher.key.STREAM_LAST_SYNC_TIME", 0)
            val request = GetAllPostIdsRequest(lastSyncTime)
            // If the request was not sent, the ids already in memory are still used, so loading is
            // cleared there.
            if (!sendRequest(request)) {
                refreshPosts() // the request could not be sent
            }
        }
    }

    private suspend fun sendRequest(request: WebSocketRequest): Boolean {
        val json = withContext(Dispatchers.IO) {
            encodeRequest(request, core.json)
        }
        // The field is read once, so a callback clearing it between the null check and send cannot
        // affect this call.
        val webSocket = this.webSocket
        // The result is false when no socket is open, or when OkHttp refuses the message, for
        // example once the socket is closing.
        return webSocket != null && webSocket.send(json)
    }

    internal suspend fun handleMessage(text: String) {
        val response = withContext(Dispatchers.IO) {
            core.json.decodeFromString(WebSocketResponse.serializer(), text)
        }
        when (response) {
            is GetAllPostIdsResponse -> {
                // Any status other than 200 still reaches refreshPosts, which then uses the ids
                // already held.
                when (response.status) {
                    200 -> {
                        // The response adds the ids changed since the last sync to those already held.
                        postIds.addAll(response.data.orEmpty().filterNot(postIds::contains))

                        val editor = core.prefs.edit()
                        // Save the post ids held now (if any)
                        if (postIds.isNotEmpty()) {
                            editor.putString("dralalio.launcher.key.STREAM_POST_IDS", postIds.joinToString(","))
                        }

                        // Set the last sync date to the current time
                        editor.putLong("dralalio.launcher.key.STREAM_LAST_SYNC_TIME", System.currentTimeMillis())
                        editor.apply()
                    }
                    400 -> throw RuntimeException("Implementation error - this should never happen")
                }
                // Fetch the posts
                refreshPosts()
            }
            is GetPostByIdResponse -> {
                when (response.status) {
                    200 -> {
                        val post = response.data ?: return
                        val postItem = PostItem(post)
                        // Entries are keyed by post id so that vote responses can find their item.
                        posts.put(post.id, postItem)
                        postsAdapter.getPosts().add(postItem)
                        // Fetch the votes for the new post
                        withContext(Dispatchers.IO) {
                            sendRequest(GetVotesForPostRequest(post.id))
                        }
                    }
                    400 -> throw RuntimeException("Implementation error - this should never happen")
                }
            }
            is GetVotesForPostResponse -> {
                when (response.status) {
                    200 -> {
                        // Votes for an id with no loaded post are dropped.
                        val post = posts.get(response.id)
                        if (post != null) {
                            post.setVoteData(response.voteData)
                            val i = postsAdapter.getPosts().indexOf(post)
                            postsAdapter.notifyItemChanged(i)
                        }
                    }
                    400 -> throw RuntimeException("Implementation error - this should never happen")
                }
            }
            // A vote answer carries only its status; nothing to update.
            else -> Unit
        }
    }

    private suspend fun requestPost(id: Int) {
        val request = GetPostByIdRequest(id)
        sendRequest(request)
    }

    /** Stops reconnecting and closes the socket when the model is no longer used. */
    override fun onCleared() {
        handler.removeCallbacksAndMessages(null)
        webSocket?.close(1000, null)
        webSocket = null
    }

    internal suspend fun refreshPosts() {
        // Request the posts that haven't been loaded yet. Ids whose post has already arrived are
        // skipped. An id still awaiting its response is requested again. They are picked on the
        // main thread, the only one that changes postIds and posts.
        val missing = postIds.filter { posts.get(it) == null }
        withContext(Dispatchers.IO) {
            for (id in missing) {
                requestPost(id)
            }
        }

        // Indicate that loading has finished
        loading.value = false
    }

}
