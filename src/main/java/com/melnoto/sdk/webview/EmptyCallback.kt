/*
 * Network Callback whose success, error and completion handlers all do nothing.
 */
package com.melnoto.sdk.webview

import com.melnoto.sdk.network.Callback

internal class EmptyCallback(url: String?) : Callback {
    override fun onSuccess(content: String?) {}
    override fun onError(throwable: Throwable?) {}
    override fun onComplete() {
    }
}
