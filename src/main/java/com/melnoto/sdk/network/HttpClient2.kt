/*
 * Runs HTTP GET or POST requests on a 16-thread pool and keeps failed ones for later resubmission.
 * fetch checks for a connected Wi-Fi or mobile network and hands the work to request. request
 * sends it through sendHttpRequest, then gives the body or exception to the Callback, either
 * directly or posted to the main thread. Failed requests go into pending. At the end of every
 * request call, pending is moved into retryQueue and each entry passes through retryRequest, which
 * either resubmits it via executeRetry or returns it to pending, so retries only happen when
 * another request finishes.
 */
package com.melnoto.sdk.network

import android.content.Context
import android.net.ConnectivityManager
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.util.Log
import java.io.ByteArrayOutputStream
import java.io.DataOutputStream
import java.io.IOException
import java.io.InputStream
import java.net.HttpURLConnection
import java.net.URL
import java.util.ArrayDeque
import java.util.Locale
import java.util.Queue
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

internal object HttpClient2 {
    private val executor : ExecutorService = Executors.newFixedThreadPool(16)
    private val mainHandler = Handler(Looper.getMainLooper())
    /**
     * Holds failed requests that await the next retry pass. Its monitor also guards retryQueue,
     * which is only touched inside synchronized(pending).
     */
    private val pending: Queue<RetryRequest> = ArrayDeque()
    private val retryQueue: Queue<RetryRequest> = ArrayDeque()

    fun request(url: String,
                headers: Map<String, String>?,
                postData: String?,
                fromRetryQueue: Boolean,
                deliverOnMainThread: Boolean,
                callback: Callback?,
                sdkContextRef: Context?) {
        // This call blocks the current thread; fetch runs it on the executor.
        val networkResponse = sendHttpRequest(url, postData, headers)

        if (networkResponse.exception != null) {
            // fromRetryQueue decides whether a failed call is kept for retry; fetch passes its
            // backgroundThread flag here.
            if (fromRetryQueue && !TextUtils.isEmpty(url)) {
                synchronized(pending) { pending.add(RetryRequest(url, postData, headers)) }
            }

            if (deliverOnMainThread) {
                mainHandler.post { deliverError(callback, networkResponse) }
            } else {
                callback?.onError(networkResponse.exception)
            }
        } else if (deliverOnMainThread) {
            mainHandler.post { deliverSuccess(callback, networkResponse) }
        } else {
            callback?.onSuccess(networkResponse.body)
        }

        // This runs on the calling thread right after the post, so with deliverOnMainThread it may
        // fire before onSuccess or onError.
        callback?.onComplete()

        synchronized(pending) {
            // Pending entries move only once the previous batch is consumed; for example, two
            // failed requests in pending with an empty retryQueue become a batch of two here.
            if (retryQueue.isEmpty() && !pending.isEmpty()) {
                retryQueue.addAll(pending)
                pending.clear()
            }

            if (!retryQueue.isEmpty()) {
                val iterator = retryQueue.iterator()

                while (iterator.hasNext()) {
                    val retry = iterator.next()
                    // Entries still delayed are re-added to pending while this thread holds its
                    // lock. Entries skipped for lack of network are dropped when the queue is
                    // cleared below.
                    retryRequest(sdkContextRef, retry)
                }

                retryQueue.clear()
            }
        }

    }

    fun fetch(context: Context?,
              url: String,
              headers: HashMap<String, String>?,
              backgroundThread: Boolean,
              mainThread: Boolean, callback: Callback?) {
        val network = if (context == null) null else {
            val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            connectivityManager.activeNetworkInfo
        }
        if (network != null && network.isConnected &&
            (network.type == ConnectivityManager.TYPE_WIFI ||
                    network.type == ConnectivityManager.TYPE_MOBILE)) {
            // backgroundThread is forwarded as fromRetryQueue and mainThread as
            // deliverOnMainThread; the null postData makes this a GET.
            executor.submit { request(url, headers, null, backgroundThread, mainThread, callback, context) }
        } else {
            // A null context, no active network or any other network type ends here, with onError
            // called synchronously on the caller's thread.
            callback?.onError(Exception("{\"status\": \"error\", \"error_message\": " +
                            "\"Unable to connect to URL. No network connection.\"}"))
        }

    }

    private fun retryRequest(context: Context?, retryRequest: RetryRequest?) {
        // Only a request whose delay is zero or less is resent. The delay is read under the
        // request's own lock, which executeRetry also takes.
        if (retryRequest != null && !synchronized(retryRequest) { retryRequest.delay > 0 }) {
            val network = if (context == null) null else {
                val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
                connectivityManager.activeNetworkInfo
            }
            if (network != null && network.isConnected &&
                (network.type == ConnectivityManager.TYPE_WIFI ||
                        network.type == ConnectivityManager.TYPE_MOBILE)) {
                executor.submit { executeRetry(retryRequest) }
            }
        } else {
            // A request still waiting calls advance() and returns to pending for a later pass.
            retryRequest?.advance()
            retryRequest?.let { pending.add(it) }
        }
    }

    private fun executeRetry(retryRequest: RetryRequest) {
        synchronized(retryRequest) {
            // The delay grows with the attempts: the first retry sets delay 0 and attempts 1, and
            // the second sets delay 2 and attempts 2. retryRequest then holds the request back
            // while its delay stays positive.
            retryRequest.delay = retryRequest.attempts * 2
            retryRequest.attempts++
        }

        val url = retryRequest.url
        val headers = retryRequest.headers
        val networkResponse = sendHttpRequest(url, retryRequest.body, headers)

        if (networkResponse.exception != null) {
            // Success or exhaustion ends the cycle, and no callback hears the outcome of a retry.
            if (!retryRequest.isExhausted() && !TextUtils.isEmpty(retryRequest.url)) {
                synchronized(pending) { pending.add(retryRequest) }
            }
        }
    }

    private fun deliverSuccess(callback: Callback?, networkResponse: NetworkResponse) {
        if (callback != null) {
            callback.onSuccess(networkResponse.body)
        }
    }

    private fun deliverError(callback: Callback?, networkResponse: NetworkResponse) {
        if (callback != null) {
            callback.onError(networkResponse.exception)
        }
    }

    private fun sendHttpRequest(urlString: String, body: String?, headers: Map<String, String>?): NetworkResponse {
        var networkResponse = NetworkResponse()
        var urlConnection : HttpURLConnection? = null
        try {
            val url = URL(urlString)
            urlConnection = url.openConnection() as HttpURLConnection
            urlConnection.readTimeout = 10000
            urlConnection.connectTimeout = 10000
            urlConnection.instanceFollowRedirects = true
            // Requests are GET by default and switch to POST below only when a non-empty body is
            // given.
            urlConnection.requestMethod = "GET"
            headers?.let {
                for (entrySet in headers.entries) {
                    urlConnection.addRequestProperty(entrySet.key, entrySet.value)
                }
            }
            if (!TextUtils.isEmpty(body)) {
                urlConnection.doOutput = true
                urlConnection.requestMethod = "POST"
                val writer = DataOutputStream(urlConnection.outputStream)
                // writeBytes emits only the low byte of each char, so the body goes out as one
                // byte per character.
                body?.let { writer.writeBytes(body) }

                writer.flush()
                writer.close()
            }
            // Integer division by 100 picks the status class: 204 gives 2 and counts as success,
            // while 304 or 404 becomes an exception carrying the code and url.
            networkResponse.code = urlConnection.responseCode
            Log.d("Response Code: ", networkResponse.code.toString() + " url: " + urlString)

            // 2xx: Successful
            if (networkResponse.code / 100 == 2) {
                val inputStream = urlConnection.inputStream
                networkResponse.body = readStream(inputStream)
                inputStream.close()
            } else {
                val msg = String.format(
                    Locale.ENGLISH,
                    "Network request failed with code: %1\$s, url: %2\$s",
                    networkResponse.code, urlString
                )
                networkResponse.exception = java.lang.Exception(msg)
            }
        } catch (exception: Exception) {
            // A bad URL, a timeout or an I/O failure is returned inside the response instead of
            // being thrown.
            networkResponse.exception = exception
        } finally {
            // This runs on success and failure alike, after any body has been read.
            urlConnection?.disconnect()
        }

        return networkResponse
    }

    @Throws(IOException::class)
    private fun readStream(stream: InputStream): String {
        val out = ByteArrayOutputStream(4096)
        val buf = ByteArray(4096)

        // The loop copies 4096-byte chunks until read returns -1, then decodes all bytes at once
        // as UTF-8, so a multi-byte character split across chunks stays intact. An empty stream
        // yields an empty string.
        while (true) {
            val count = stream.read(buf)
            if (count == -1) {
                return out.toString("UTF-8")
            }
            out.write(buf, 0, count)
        }
    }
}
