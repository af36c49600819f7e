/*
 * Shared base for the format-specific request builders. buildRequest turns a configuration into
 * AdRequestParams for one AdFormat, and sendRequest sends an AdRequest2 through this builder's own
 * NetworkClient and reports the outcome to listener.
 */
package com.melnoto.sdk.e

import com.melnoto.sdk.RTBAbstractRequestConfiguration
import com.melnoto.sdk.request.AdFormat
import com.melnoto.sdk.request.AdRequestParams
import com.melnoto.sdk.r.NetworkClient
import com.melnoto.sdk.r.NetworkFailure
import com.melnoto.sdk.r.NetworkRequest
import com.melnoto.sdk.r.NetworkSuccess
import com.melnoto.sdk.r.ResultCallback

internal abstract class BaseAdRequestBuilder {
    /**
     * Set this before sendRequest, because both result branches use a safe call and drop the
     * result while it is null.
     */
    var listener: AdRequestListener? = null
    val client: NetworkClient = NetworkClient()

    fun buildRequest(configuration: RTBAbstractRequestConfiguration, format: AdFormat): AdRequestParams {
        return AdRequestParams(format, configuration.placementId, configuration.bundleId).apply {
            density = configuration.bidFloor
            advertisingId = configuration.sellerId
            val userTargeting = configuration.userTargeting
            // Keywords are joined with commas, so [a, b] gives "a,b"; when userTargeting is null,
            // every field taken from it is null.
            userAgentOverride = userTargeting?.keywords?.joinToString(separator = ",")
            userKey = userTargeting?.gender?.value
            age = userTargeting?.yearOfBirth;
            country = userTargeting?.userID;
            region = userTargeting?.utiqAdtechpass;
            city = configuration.gpid
        }
    }

    fun sendRequest(request: AdRequest2) {
        NetworkRequest("https://node1-rtb.examplevendor.example/", request.params,
            ResultCallback(client, {
                // A failure passes only the error message to the listener, while a success passes
                // the whole response.
                when (it) {
                    is NetworkFailure -> listener?.requestDidFail(it.error.message)
                    is NetworkSuccess -> listener?.requestDidSuccess(it.response)
                }
            }, request)
        )
    }
}
