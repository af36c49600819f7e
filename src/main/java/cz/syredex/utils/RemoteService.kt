package cz.syredex.utils

import cz.syredex.view.camera.RecognitionActivity
import cz.syredex.view.camera.RecognitionRequest
import kotlinx.coroutines.CompletableDeferred
import org.json.JSONObject
import java.io.File
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL

/**
 * The photo recognition server. It stands outside the app: its address is a setting (the system property
 * recognition.server, by default a server on this machine). A picture is sent as the body of a POST to
 * <address>/recognize?ads=<allowAds>; the answer is JSON with imageId, latex and ocr.
 */
object RemoteService {

    @JvmStatic
    var serverAddress: String = System.getProperty("recognition.server") ?: "http://localhost:8765"

    /** Sends the picture; its answer becomes RecognitionActivity's current result. False when it could not be sent. */
    @JvmStatic
    fun uploadImage(imagePath: String, allowAds: Boolean): Boolean {
        val answer = CompletableDeferred<RecognizeImageResponse>()
        RecognitionActivity.currentResult = RecognitionRequest(answer, null)
        return try {
            val connection = URL("$serverAddress/recognize?ads=$allowAds").openConnection() as HttpURLConnection
            connection.requestMethod = "POST"
            connection.doOutput = true
            connection.setRequestProperty("Content-Type", "application/octet-stream")
            connection.outputStream.use { out -> File(imagePath).inputStream().use { it.copyTo(out) } }
            if (connection.responseCode != HttpURLConnection.HTTP_OK) {
                throw IOException("HTTP " + connection.responseCode)
            }
            val json = JSONObject(connection.inputStream.bufferedReader().use { it.readText() })
            answer.complete(RecognizeImageResponse(json.optString("imageId"), json.optString("latex"), json.optString("ocr")))
            true
        } catch (e: IOException) {
            answer.completeExceptionally(e)
            false
        }
    }
}
