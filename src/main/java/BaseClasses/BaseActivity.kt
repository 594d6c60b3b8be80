/*
 * Sends an authorised POST through the shared OkHttp client and reports the outcome to two
 * overridable hooks: parseFailure when the request cannot be built or sent, and parseSuccess for
 * every answer. networkCall is read only by the default parseSuccess log. A subclass that must
 * tell its answers apart has to set networkCall before posting.
 */
package BaseClasses

import androidx.appcompat.app.AppCompatActivity

import com.ixlavio.kinesis.common.LoggingService
import com.ixlavio.kinesis.communications.URLConstructor
import com.ixlavio.kinesis.constants.NetworkCalls
import com.willowrod.kotlinplayground.Communications.OKHTTPInstance

import java.io.IOException

import okhttp3.Call
import okhttp3.Callback
import okhttp3.MediaType
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response

/**
 * Base of the app's activities: logging, the shared URL constructor and an authorised POST whose
 * answer (any status) comes back whole to [parseSuccess], off the main thread.
 */
open class BaseActivity : AppCompatActivity() {

    val log: LoggingService
        get() = LoggingService.getSharedService()

    val urlConstructor: URLConstructor
        get() = URLConstructor.constructor

    var networkCall: NetworkCalls = NetworkCalls.No_Call

    val MEDIA_TYPE_JSON: MediaType
        get() = com.ixlavio.kinesis.helpermethods.MEDIA_TYPE_JSON

    fun PostNetworkRequestWithAuth(url: String, body: String, mediaType: MediaType) {
        log.LogNetwork("POST: $url")
        log.LogNetwork("POST: $body")
        try {
            val request = Request.Builder().url(url).header("Authorization", urlConstructor.validToken())
                    .post(RequestBody.create(mediaType, body)).build()
            OKHTTPInstance.newCall(request).enqueue(object : Callback {
                override fun onFailure(call: Call, e: IOException) {
                    // Transport failures arrive here on OkHttp's callback thread. A null message
                    // falls back to the exception's toString.
                    parseFailure(e.message ?: e.toString())
                }

                override fun onResponse(call: Call, response: Response) {
                    // use closes the response as soon as parseSuccess returns, so the body must be
                    // read inside parseSuccess.
                    response.use { parseSuccess(it) }
                }
            })
        } catch (e: Exception) {
            // A malformed URL or a failing token lookup throws while the request is built, and
            // parseFailure then runs at once on the calling thread.
            parseFailure(e.message ?: e.toString())
        }
    }

    open fun parseSuccess(response: Response) {
        log.LogNetwork("Response ${response.code()} for ${networkCall.name}")
    }

    open fun parseFailure(errorString: String) {
        log.LogError(errorString)
    }
}
