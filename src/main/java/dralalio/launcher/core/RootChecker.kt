package dralalio.launcher.core

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.widget.Toast
import com.topjohnwu.superuser.Shell
import dralalio.launcher.R

/** Asks for root access and tells the user whether it was granted. */
class RootChecker(private val context: Context) {
    fun checkRoot() {
        Shell.su("id").submit { result ->
            val text = if (result.isSuccess) R.string.root_check_granted else R.string.root_check_denied
            Handler(Looper.getMainLooper()).post {
                Toast.makeText(context, text, Toast.LENGTH_SHORT).show()
            }
        }
    }
}
