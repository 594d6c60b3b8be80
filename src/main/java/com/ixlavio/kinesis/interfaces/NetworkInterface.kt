/*
 * Implementing classes supply networkCall, params and currentDeviceBase and override the callbacks
 * they need. The request methods build an OkHttp request, log it and hand it to enqueueRequest,
 * which passes each answer to dispatchResponse to pick a callback. The params map is shared
 * between calls: addParam fills it, postData reads it and clearParams empties it. The default
 * callbacks only log or do nothing, so an implementer that overrides none of them gets no result.
 */
package com.ixlavio.kinesis.interfaces

import com.google.gson.Gson
import com.ixlavio.kinesis.common.LoggingService
import com.ixlavio.kinesis.communications.URLConstructor
import com.ixlavio.kinesis.constants.NetworkCalls
import com.ixlavio.kinesis.helpermethods.getPostDataString
import com.ixlavio.kinesis.models.vehiclemodels.PositionModel
import com.willowrod.kotlinplayground.Communications.OKHTTPInstance

import java.io.IOException

import okhttp3.Call
import okhttp3.Callback
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response

/**
 * Request plumbing shared by everything that talks to the backend. Requests are sent with the
 * user's token in the Authorization header and enqueued, so every callback below arrives off the
 * main thread: 2xx -> parseSuccess(body) or the given onSuccess, 401/403 -> invalidToken(), any
 * other answer with a body -> parseSuccessfulFailure(body), an answer without a body ->
 * parseFailure(response), and no answer at all -> parseFailure(message).
 */
interface NetworkInterface {

    var networkCall: NetworkCalls
    var params: HashMap<String, String>
    var currentDeviceBase: PositionModel

    val gson: Gson
        get() = Gson()

    val log: LoggingService
        get() = LoggingService.getSharedService()

    val urlConstructor: URLConstructor
        get() = URLConstructor.constructor

    val client: OkHttpClient
        get() = OKHTTPInstance

    /**
     * Qualified so it names the top-level value rather than this property itself.
     */
    val MEDIA_TYPE_JSON: MediaType
        get() = com.ixlavio.kinesis.helpermethods.MEDIA_TYPE_JSON

    /**
     * Rebuilt by getPostDataString from params on every read, so params must be filled first.
     */
    val postData: String
        get() = getPostDataString(params)

    //---------------------------------------------------Requests---------------------------------------------------//
    fun GetNetworkRequest(url: String, token: String = urlConstructor.validToken()) {
        log.LogNetwork("GET: $url")
        // The token goes in as the raw Authorization value with no scheme added, and the default
        // token is fetched anew on each call.
        val request = Request.Builder().url(url).header("Authorization", token).get().build()
        enqueueRequest(request)
    }

    fun PostNetworkRequest(url: String, body: String, mediaType: MediaType, token: String = urlConstructor.validToken()) {
        log.LogNetwork("POST: $url")
        log.LogNetwork("POST: $body")
        enqueueRequest(postRequest(url, body, mediaType, token))
    }

    /** A POST of body to url with the token, for a caller that hands its own onSuccess to enqueueRequest. */
    fun postRequest(url: String, body: String, mediaType: MediaType, token: String = urlConstructor.validToken()): Request =
            Request.Builder().url(url).header("Authorization", token).post(RequestBody.create(mediaType, body)).build()

    /**
     * This is the same POST with body and media type in the other order; their types differ, so
     * both overloads resolve cleanly.
     */
    fun PostNetworkRequest(url: String, mediaType: MediaType, body: String, token: String = urlConstructor.validToken()) {
        PostNetworkRequest(url, body, mediaType, token)
    }

    fun DeleteNetworkRequest(url: String, body: String, mediaType: MediaType = MEDIA_TYPE_JSON, token: String = urlConstructor.validToken()) {
        log.LogNetwork("DELETE: $url")
        log.LogNetwork("DELETE: $body")
        val request = Request.Builder().url(url).header("Authorization", token)
                .delete(RequestBody.create(mediaType, body)).build()
        enqueueRequest(request)
    }

    /**
     * A caller that passes its own onSuccess skips parseSuccess for 2xx answers, but errors still
     * go to this object's callbacks.
     */
    fun enqueueRequest(request: Request, onSuccess: (String) -> Unit = { parseSuccess(it) }) {
        try {
            client.newCall(request).enqueue(object : Callback {
                override fun onFailure(call: Call, e: IOException) {
                    log.LogError("Network failure: ${request.url()} ${e.message}")
                    // An IOException may carry no message, so its toString is passed instead.
                    parseFailure(e.message ?: e.toString())
                }

                override fun onResponse(call: Call, response: Response) {
                    dispatchResponse(response, onSuccess)
                }
            })
        } catch (e: Exception) {
            // This path runs at once on the calling thread, unlike the callbacks above.
            log.LogError("Request not sent: ${e.message}")
            parseFailure(e.message ?: e.toString())
        }
    }

    fun dispatchResponse(response: Response, onSuccess: (String) -> Unit) {
        val code = response.code()
        log.LogNetwork("Response ${response.code()} from ${response.request().url()}")
        when {
            // Checked before isSuccessful. The body is never read, so the response is closed here,
            // and invalidToken receives no details.
            code == 401 || code == 403 -> {
                response.close()
                invalidToken()
            }
            // Reading the body as a string also closes it, and a missing or empty body reaches
            // onSuccess as "".
            response.isSuccessful -> onSuccess(response.body()?.string() ?: "")
            else -> {
                val body = response.body()?.string()
                // The body has already been read by this point, so parseFailure(response) can rely
                // only on the status code.
                if (body.isNullOrBlank()) parseFailure(response) else parseSuccessfulFailure(body)
            }
        }
    }

    //---------------------------------------------------Parameters---------------------------------------------------//
    fun addParam(key: String, value: String) {
        params[key] = value
    }

    fun clearParams() {
        params.clear()
    }

    //---------------------------------------------------Callbacks---------------------------------------------------//
    fun parseSuccess(response: String) {
    }

    fun parseSuccessfulFailure(response: String) {
        log.LogError("Request refused: $response")
    }

    fun parseFailure(response: Response) {
        log.LogError("Request failed with code ${response.code()}")
    }

    fun parseFailure(error: String) {
        log.LogError(error)
    }

    /**
     * This overload and the spinner and vehicle hooks below are empty, and no method of this
     * interface calls them.
     */
    fun parseFailure() {
    }

    fun invalidToken() {
    }

    fun startSpinner() {
    }

    fun stopSpinner() {
    }

    fun PostVehicleCall() {
    }
}
