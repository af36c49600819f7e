package com.melnoto.sdk

import java.io.Serializable

/**
 * Contains the information associated with the bid that caused an ad to load in the receiver
 */
open class RTBBidInfo(

    /**
     * The cpm value of the impression
     */
    val priceCPM: Float,

    /**
     * The identifier of the bidder
     */
    val bidder: String,

    /**
     * The creative identifier
     */
    val creativeId: String?,

    /**
     * The campaign identifier
     */
    val campaignId: String?

) : Serializable {

    override fun toString(): String {
        // Bidder is quoted in the output so that an empty bidder name remains visible in logs.
        return "RTBBidInfo(priceCPM=$priceCPM, bidder='$bidder', creativeId=$creativeId, campaignId=$campaignId)"
    }
}
