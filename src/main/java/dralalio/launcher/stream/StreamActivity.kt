package dralalio.launcher.stream

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/** The news stream: the posts of the [StreamModel] in a list, opened from the settings screen. */
class StreamActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val model = ViewModelProvider(this).get(StreamModel::class.java)
        setContentView(RecyclerView(this).apply {
            layoutManager = LinearLayoutManager(this@StreamActivity)
            adapter = model.postsAdapter
        })
    }
}
