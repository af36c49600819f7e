/*
 * Downloads an image over HTTP and decodes it into a Bitmap. It returns null when the URL is
 * malformed or an IOException occurs. The network work blocks the calling thread.
 */
package com.melnoto.sdk.tracking

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import java.io.BufferedInputStream
import java.io.IOException
import java.net.HttpURLConnection
import java.net.MalformedURLException
import java.net.URL

internal abstract class BitmapLoader {
    companion object {
        fun downloadBitmap(string: String): Bitmap? {
            var url: URL? = null
            try {
                url = URL(string)
            } catch (e: MalformedURLException) {
                e.printStackTrace()
            }

            if (url == null) {
                return null
            }

            var uc: HttpURLConnection? = null
            try {
                uc = url.openConnection() as HttpURLConnection
                // The stream is closed and the connection released after decoding.
                uc.connect()
                val stream = uc.inputStream
                val bis = BufferedInputStream(stream)
                // use closes the buffered stream after decoding. decodeStream itself returns null
                // for data it cannot decode.
                return bis.use { BitmapFactory.decodeStream(it) }
            } catch (e: IOException) {
                e.printStackTrace()
                return null
            } finally {
                // Runs after the return value is computed, on both success and failure, so the
                // connection is always released.
                uc?.disconnect()
            }
        }
    }
}
