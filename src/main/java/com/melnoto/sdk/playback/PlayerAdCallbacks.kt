/*
 * Forwards ad callbacks to ViewControllerVast, passing only the parsed VastAd and dropping the raw
 * parameter XML.
 */
package com.melnoto.sdk.playback

import com.melnoto.sdk.model.AdParamsListener
import com.melnoto.sdk.model.VastAd

internal class PlayerAdCallbacks(private val player: ViewControllerVast) : AdParamsListener {

    override fun onAdParams(adParams: VastAd, paramsXml: String?) {
        player.onAdParams(adParams)
    }

    override fun onAdMessage(message: PlayerInfo) {
        player.onPlayerInfo(message)
    }
}
