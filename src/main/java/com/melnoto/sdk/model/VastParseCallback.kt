/*
 * Connects a network response to VAST parsing. A successful body goes to the parser with the
 * listener, which then gets the result. A network error is logged under ErrorCode.WRAPPER and
 * reported to the listener as a PlayerInfo.
 */
package com.melnoto.sdk.model

import com.melnoto.sdk.errors.ErrorCode
import com.melnoto.sdk.logging.Logger
import com.melnoto.sdk.network.Callback
import com.melnoto.sdk.playback.PlayerInfo
import com.melnoto.sdk.tracking.ErrorLogger

internal class VastParseCallback(
    private val parser: VastParser,
    private val callback: AdParamsListener
) : Callback {
    override fun onSuccess(xml: String) {
        parser.parse(xml, callback)
    }

    override fun onError(error: Throwable?) {
        ErrorLogger.logError(ErrorCode.WRAPPER)
        Logger.error(parser.logSource, "Parse VAST failed: $error")
        callback.onError(PlayerInfo("Parse VAST response failed " + error!!.message))
    }
}
