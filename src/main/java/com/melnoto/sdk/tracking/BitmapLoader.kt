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
        /**
         * Returns null for a malformed URL, a network failure or data the decoder cannot read.
         */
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

            try {
                val uc = url.openConnection() as HttpURLConnection
                // The connection and stream are left open after decoding.
                uc.connect()
                val stream = uc.inputStream
                val bis = BufferedInputStream(stream)
                // BitmapFactory returns null when the bytes are not a supported image.
                return BitmapFactory.decodeStream(bis)
            } catch (e: IOException) {
                e.printStackTrace()
                return null
            }
        }
    }
}
