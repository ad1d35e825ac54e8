package dralalio.launcher.icon

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import dralalio.launcher.backend.model.common.CustomIconInfo
import dralalio.launcher.core.LauncherApplication
import dralalio.launcher.util.HttpUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.builtins.ListSerializer
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import java.io.IOException

/**
 * Sends the app icons the user picked to the backend, as CustomIconInfo records. A record that
 * was sent is marked (flags bit 2), which keeps it out of later uploads.
 */
class CustomIconUploadWorker(context: Context, params: WorkerParameters) : CoroutineWorker(context, params) {
    override suspend fun doWork(): Result = withContext(Dispatchers.IO) {
        val core = LauncherApplication.getOrCreateInstance(applicationContext)
        val customIconDao = core.database.customIconDao
        val appDao = core.database.appDao
        val sent = ArrayList<CustomIconEntity.Uploadable>()
        val records = ArrayList<CustomIconInfo>()
        for (item in customIconDao.getAllItems()) {
            // Only app rows are uploaded; the server knows an app by its component.
            val app = appDao.find(item.itemId) ?: continue
            records += CustomIconInfo(
                appPackageName = app.packageName,
                appClassName = app.className,
                iconIPPN = item.iconIPPN ?: continue,
                iconResourceName = item.iconResourceName ?: "",
                launcherIPPN = item.launcherIPPN ?: continue
            )
            sent += item
        }
        if (records.isEmpty()) {
            return@withContext Result.success()
        }
        val body = core.json.encodeToString(ListSerializer(CustomIconInfo.serializer()), records)
        val request = Request.Builder()
            .url(core.saveSystem.getString("icon_upload_url") ?: DEFAULT_UPLOAD_URL)
            .post(body.toRequestBody(HttpUtil.jsonMediaType()))
            .build()
        try {
            core.httpClient.newCall(request).execute().use { response ->
                when {
                    response.isSuccessful -> {
                        sent.forEach { item -> item.launcherIPPN?.let { customIconDao.deleteByKey(item.itemId, it) } }
                        Result.success()
                    }
                    response.code >= 500 -> Result.retry()
                    else -> Result.failure()
                }
            }
        } catch (e: IOException) {
            Result.retry()
        }
    }

    companion object {
        /** Where the records are posted unless the saved setting "icon_upload_url" names another place. */
        const val DEFAULT_UPLOAD_URL = "https://api.app.example/custom-icons"
    }
}
