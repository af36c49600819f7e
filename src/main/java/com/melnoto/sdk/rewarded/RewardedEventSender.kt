/*
 * Turns rewarded ad events into broadcast intents, with the event's action name as the intent
 * action and this sender's broadcastId as an extra. It posts them through the shared BroadcastHub,
 * and the Bundle overload also copies in any non-empty params.
 */
package com.melnoto.sdk.rewarded

import android.content.Intent
import android.os.Bundle
import com.melnoto.sdk.context.AdContext
import com.melnoto.sdk.core.BroadcastHub

class RewardedEventSender(context: AdContext, val broadcastId: Long) {
    val hub: BroadcastHub? = BroadcastHub.getInstance(context)
    fun sendEvent(event: AdEvent, params: Bundle) {
        val intent = Intent(event.actionName)
        // A RewardedReceiver drops any intent unless this extra equals its own broadcastId.
        intent.putExtra("rtbsdk_rewarded_broadcastId", broadcastId)
        if (!params.isEmpty) {
            intent.putExtras(params)
        }
        hub!!.sendBroadcast(intent)
    }

    fun sendEvent(event: AdEvent) {
        val intent = Intent(event.actionName)
        intent.putExtra("rtbsdk_rewarded_broadcastId", broadcastId)
        hub!!.sendBroadcast(intent)
    }
}
