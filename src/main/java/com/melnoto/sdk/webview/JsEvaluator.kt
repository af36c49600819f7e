/*
 * Runs a script string in a new WebView with JavaScript enabled and discards its result.
 */
package com.melnoto.sdk.webview

import android.annotation.SuppressLint
import android.content.Context
import android.text.TextUtils
import android.webkit.WebView

internal class JsEvaluator(private val context: Context) {
    @SuppressLint("setJavaScriptEnabled")
    fun runScript(script: String?) {
        // Null or empty scripts are ignored.
        if (!TextUtils.isEmpty(script)) {
            // Any RuntimeException from creating the WebView or evaluating the script is
            // swallowed.
            try {
                val webView = WebView(context)
                val webSettings = webView.settings
                webSettings.javaScriptEnabled = true
                // Literal script tags are stripped, so "<script>f()</script>" is evaluated as
                // "f()".
                val str = script!!.replace("<script>", "").replace("</script>", "")
                webView.evaluateJavascript(str, null)
            } catch (_: RuntimeException) {
            }
        }
    }
}
