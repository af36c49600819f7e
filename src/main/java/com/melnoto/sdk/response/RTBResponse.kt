package com.melnoto.sdk.response

import java.io.Serializable

/**
 * Class representing server response
 *
 * @param width       - Optional width of created creative
 * @param height      - Optional height of created creative
 * @param deal        - Optional deal
 * @param pricingCPM  - Pricing CPM
 * @param bidder      - Bidder name
 * @param adCreative  - Creative content
 * @param impressionUrl - impression tracking URL
 * @param clickUrl - click tracking URL
 * @param closeButtonDelay - delay for close button to appear
 * @param creativeId - creative identifier
 * @param campaignId - campaign identifier
 * @param exthybridtype - Type of hybrid ad format
 */
public class RTBResponse(
    public val placementId: Int,
    public var adCreative: String,
    public val width: Int?,
    public val height: Int?,
    public val deal: String?,
    public val pricingCPM: Float,
    public val bidder: String?,
    public val closeButtonDelay: Int,
    public var impressionUrl: String?,
    public var clickUrl: String?,
    public val creativeId: String?,
    public val campaignId: String?,
    public val exthybridtype: Int?
) : Serializable {

    /**
     * Covers every constructor property; keep it in step with hashCode when a property is added.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is RTBResponse) return false

        if (placementId != other.placementId) return false
        if (adCreative != other.adCreative) return false
        if (width != other.width) return false
        if (height != other.height) return false
        if (deal != other.deal) return false
        // compareTo is used instead of == so that NaN equals NaN and 0.0f differs from -0.0f,
        // matching Float.hashCode below.
        if (pricingCPM.compareTo(other.pricingCPM) != 0) return false
        if (bidder != other.bidder) return false
        if (closeButtonDelay != other.closeButtonDelay) return false
        if (impressionUrl != other.impressionUrl) return false
        if (clickUrl != other.clickUrl) return false
        if (creativeId != other.creativeId) return false
        if (campaignId != other.campaignId) return false
        if (exthybridtype != other.exthybridtype) return false

        return true
    }

    /**
     * Standard 31-multiplier combine in the same field order as equals; nulls contribute 0, and
     * overflow just wraps.
     */
    override fun hashCode(): Int {
        var result = placementId
        result = 31 * result + adCreative.hashCode()
        // A null width hashes the same as a width of 0; equals still tells them apart.
        result = 31 * result + (width ?: 0)
        result = 31 * result + (height ?: 0)
        result = 31 * result + (deal?.hashCode() ?: 0)
        result = 31 * result + pricingCPM.hashCode()
        result = 31 * result + (bidder?.hashCode() ?: 0)
        result = 31 * result + closeButtonDelay
        result = 31 * result + (impressionUrl?.hashCode() ?: 0)
        result = 31 * result + (clickUrl?.hashCode() ?: 0)
        result = 31 * result + (creativeId?.hashCode() ?: 0)
        result = 31 * result + (campaignId?.hashCode() ?: 0)
        result = 31 * result + (exthybridtype?.hashCode() ?: 0)
        return result
    }

    /**
     * Prints the full creative and tracking URLs, so the output can be long.
     */
    override fun toString(): String {
        return "RTBResponse(" +
                "placementId=$placementId, " +
                "adCreative=$adCreative, " +
                "width=$width, " +
                "height=$height, " +
                "deal=$deal, " +
                "pricingCPM=$pricingCPM, " +
                "bidder=$bidder, " +
                "closeButtonDelay=$closeButtonDelay, " +
                "impressionUrl=$impressionUrl, " +
                "clickUrl=$clickUrl, " +
                "creativeId=$creativeId, " +
                "campaignId=$campaignId, " +
                "exthybridtype=$exthybridtype)"
    }

}
