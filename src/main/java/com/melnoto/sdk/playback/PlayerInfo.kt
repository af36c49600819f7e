package com.melnoto.sdk.playback

import android.text.TextUtils

/**
 * Holds a player message, replacing an empty one with "Unknown error".
 */
internal class PlayerInfo(message: String) {
    /** Human-readable error message. */
    val message: String = if (TextUtils.isEmpty(message)) "Unknown error" else message

    override fun toString(): String {
        return "PlayerInfo{message='$message'}"
    }

}
