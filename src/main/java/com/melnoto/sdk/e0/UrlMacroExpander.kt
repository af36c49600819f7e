/*
 * Expands bracketed macros in a URL template by chaining String.replace calls, and each call
 * replaces every occurrence of its macro. Consent, the device user agent and the location are read
 * again on every call. The client user agent is built once per instance from the SDK version.
 * Macros that the template doesn't contain have no effect.
 */
package com.melnoto.sdk.e0

import android.text.TextUtils
import com.melnoto.sdk.RTBSDKManager
import com.melnoto.sdk.consent.ConsentHelper
import com.melnoto.sdk.i.LocationProvider
import java.util.Locale

/**
 * Replaces the macros of an URL template with device, consent and location values
 */
internal class UrlMacroExpander {

    // MARK: - Constants
    companion object {
        private const val IFA_TEMPLATE = "[IFA]"
        private const val IFA_TYPE_TEMPLATE = "[IFATYPE]"
        private const val LATLONG_TEMPLATE = "[LATLONG]"
        private const val CLIENT_UA_TEMPLATE = "[CLIENTUA]"
        private const val SERVER_SIDE_MACRO_TEMPLATE = "[SERVERSIDE]"

        private const val DEVICEUA_TEMPLATE = "[DEVICEUA]"

        private const val NOT_USED_IFA_VALUE = "-1"
        private const val LIMITED_TRACKING_VALUE = "-2"

        private const val IFA_TYPE_ADID = "aaid"

        /**
         * Two decimals in the English locale: 48.8566, 2.3522 gives "48.86,2.35", and when there
         * is no location, [LATLONG] becomes "-1".
         */
        private const val FORMAT_LAT_LONG = "%.2f,%.2f"

        private const val NOT_USED_STRING_VALUE = "-1"
    }

    //Properties
    private val userAgent: String = RTBSDKManager.sdkVersion.let { sdkVersion ->
        String.format(
            Locale.ENGLISH, "%s/%s %s/%s", "examplemediator", sdkVersion,
            "examplevendor_rtbsdk", sdkVersion
        )
    }


    /**
     * Replaces the macros in the given url with their current values
     * @param url the url string with macros
     */
    fun expandMacros(url: String): String = url.replace(IFA_TEMPLATE, (if (ConsentHelper.isAdTrackingLimited()) {
        // When ad tracking is limited, both [IFA] and [IFATYPE] become "-2", so neither the id nor
        // its type is sent.
        LIMITED_TRACKING_VALUE
    } else {
        ConsentHelper.getAdvertisingIdIfConsented().let {
            // TextUtils.isEmpty treats null and "" the same way, so a missing or empty id becomes
            // "-1".
            if (TextUtils.isEmpty(it)) NOT_USED_IFA_VALUE else it
        }
    })!!).replace(IFA_TYPE_TEMPLATE, if (ConsentHelper.isAdTrackingLimited()) LIMITED_TRACKING_VALUE else IFA_TYPE_ADID)
            .replace(CLIENT_UA_TEMPLATE, userAgent).replace(DEVICEUA_TEMPLATE, System.getProperty("http.agent")!!)
            .replace(SERVER_SIDE_MACRO_TEMPLATE, "0")
            .replace(
                LATLONG_TEMPLATE,
                LocationProvider.location()?.let { String.format(Locale.ENGLISH, FORMAT_LAT_LONG, it.latitude.toFloat(), it.longitude.toFloat()) }
                    ?: NOT_USED_STRING_VALUE
            )

}
