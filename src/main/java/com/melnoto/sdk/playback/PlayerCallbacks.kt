/*
 * Relays player error and info events unchanged to ViewControllerVast, where info shares the same
 * handler as ad messages.
 */
package com.melnoto.sdk.playback

import com.melnoto.sdk.media.TypedContent
import com.melnoto.sdk.tracking.PlayerEventListener

internal class PlayerCallbacks(private val player: ViewControllerVast) : PlayerEventListener {

    override fun onPlayerError(what: String?, content: TypedContent?, exception: String?) {
        player.onPlayerError(what, content, exception)
    }

    override fun onPlayerInfo(info: PlayerInfo) {
        player.onPlayerInfo(info)
    }
}
