package dralalio.launcher.purchase

import dralalio.launcher.backend.model.common.LoginRequest
import dralalio.launcher.backend.model.common.LoginResponse
import dralalio.launcher.util.HttpException
import dralalio.launcher.util.HttpUtil
import dralalio.launcher.util.PVException
import java.io.IOException
import kotlinx.serialization.SerializationException
import kotlinx.serialization.json.Json
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

/** Asks the login server for a token that proves a purchase. */
object JwtRequester {

    /**
     * Posts a [LoginRequest] for [purchase] and returns the token of the answer, or null when the
     * server has none for it. Failures use the codes of PurchaseManager.fetchPurchaseInfo: 0 the
     * request failed, 1 HTTP 404, 3 any other status or an unreadable answer.
     */
    @Throws(PVException::class)
    fun requestJwt(
        client: OkHttpClient,
        json: Json,
        purchase: PurchaseEntry,
        currentJwt: String?,
        deviceInfo: DeviceInfo.Snapshot
    ): String? {
        val body = json.encodeToString(
            LoginRequest.serializer(),
            LoginRequest(purchase.purchaseToken, purchase.sku, deviceInfo.deviceId, currentJwt)
        )
        val request = Request.Builder()
            .url(deviceInfo.loginUrl)
            .post(body.toRequestBody(HttpUtil.jsonMediaType()))
            .build()
        val response = try {
            client.newCall(request).execute()
        } catch (e: IOException) {
            throw PVException(0, purchase, e)
        } catch (e: IllegalStateException) {
            throw PVException(0, purchase, e)
        }
        return response.use {
            val code = response.code
            if (code == 404) throw PVException(1, purchase, HttpException(code))
            if (code != 200) throw PVException(3, purchase, HttpException(code))
            try {
                val text = response.body?.string() ?: throw PVException(3, purchase, RuntimeException("Empty response body"))
                json.decodeFromString(LoginResponse.serializer(), text).signInToken
            } catch (e: SerializationException) {
                throw PVException(3, purchase, e)
            } catch (e: IOException) {
                throw PVException(3, purchase, e)
            }
        }
    }
}
