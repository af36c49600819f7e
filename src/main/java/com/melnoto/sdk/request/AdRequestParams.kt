/*
 * Gathers the values for one ad request and flattens them into a string map. Most fields are read
 * once, when the object is built, from device, locale, network, location and SDK storage
 * singletons, so an existing instance does not see later changes in those sources. The user-facing
 * vars (advertisingId, paidFlag, coppaStatus, userKey, age and the address fields) can be set
 * after construction and before toParams is called. toParams visits every AdRequestKey and writes
 * constants and non-null fields under each key's string. It leaves absent values out of the map
 * instead of sending empty strings.
 */
package com.melnoto.sdk.request

import android.os.Build
import com.melnoto.sdk.RTBSDKManager
import com.melnoto.sdk.device.LocaleInfo
import com.melnoto.sdk.device.LocationProvider
import com.melnoto.sdk.device.NetworkInfo
import com.melnoto.sdk.storage.SDKStorage
import java.io.Serializable

/**
 * Parameters that will be used during an ad request, sent under the keys of [AdRequestKey].
 *
 * SDK will fill params for you: [appBundle], [adSpaceId], [format]
 */
@Suppress("MemberVisibilityCanBePrivate")
internal class AdRequestParams(
    format: AdFormat,
    adSpaceId: Int,
    appBundle: String
) : Serializable {
    // Set by ourselves
    private val format: AdFormat = format
    /**
     * Typed nullable but assigned from a non-null constructor Int, so it is never null and
     * SPACE_ID always gets digits; for example, 42 becomes "42".
     */
    val adSpaceId: Int? = adSpaceId
    private val appBundle: String = appBundle

    private var userAgentOverride: String? = null
    /**
     * Read from the http.agent system property at construction. When that property is absent the
     * value is null and USER_AGENT is left out of the map.
     */
    val userAgent: String? = System.getProperty("http.agent")

    /**
     * Like the other nullable fields, screen size, density and orientation are sent only while
     * they hold a value; while null, their keys are absent from the map.
     */
    private var screenWidth: Int? = null
    private var screenHeight: Int? = null

    /**
     * Starts null and is sent under GOOGLE_AD_ID only after a caller assigns it.
     */
    var advertisingId: String? = null
    private var density: Float? = null

    val osVersion: String? = SDKStorage.gdprConsent.userStatus

    private var orientation: Int? = null

    /** Ad request protocol version */
    val protocolVersion = 1

    /** User language */
    val language: String? = LocaleInfo.language

    val countryCode: String? = SDKStorage.getAdvertisingIdIfConsented()

    val sdkName: String = "Android"

    /** Model of user's device. */
    val deviceModel: String? = Build.MODEL

    /** Brand of user's device. */
    val deviceBrand: String = Build.BRAND

    /** Limit ad tracking or not */
    val limitAdTracking: AdTrackingLimit = if (SDKStorage.isAdTrackingLimited()) {
        // Chosen once from SDKStorage.isAdTrackingLimited(). Unlike the nullable fields, one of
        // the two values is always written under the LAT key, as the text of its value.
        AdTrackingLimit.LIMITED
    } else {
        AdTrackingLimit.NOT_LIMITED
    }

    /**
     * Network type and carrier are non-null strings read at construction, so CONNECTION_TYPE and
     * CARRIER are always present.
     */
    val connectionType: String = NetworkInfo.connectionType()

    val carrier: String = NetworkInfo.carrier()

    /** How the user pays for the application */
    var paidFlag: PaidType? = RTBSDKManager.isPaid()?.let {
        // Maps the three-way isPaid() result: null leaves paidFlag null and PAID_FLAG out of the
        // map, true gives PAID and false gives FREE. As a var it can still be overridden before
        // toParams.
        if (it) {
            PaidType.PAID
        } else {
            PaidType.FREE
        }
    }

    /** User timezone */
    val bundleTimezone: String? = LocaleInfo.bundleTimezone

    /**
     * Both coordinates are null when no location is available, which drops LATITUDE and LONGITUDE.
     * Otherwise the Double is narrowed to Float, which keeps about seven significant digits.
     */
    val latitude: Float? = LocationProvider.location?.latitude?.toFloat()
    val longitude: Float? = LocationProvider.location?.longitude?.toFloat()

    /** Flag telling if coppa check to be executed */
    var coppaStatus: CoppaStatus? = RTBSDKManager.isChildDirected()?.let {
        // Same three-way mapping as paidFlag: a null from isChildDirected() omits COPPA_STATUS.
        if (it) {
            CoppaStatus.SUBJECT_TO_COPPA
        } else {
            CoppaStatus.NOTSUBJECT_TO_COPPA
        }
    }

    val appCategory: String? = SDKStorage.usPrivacyConsent.usPriv

    /** You can use userDefined user key to pass any string representing a user to identify the user */
    var userKey: String? = null

    /** Age of the user */
    var age: Int? = null

    /** User country */
    var country: String? = null

    /** User region */
    var region: String? = null

    /** User city */
    var city: String? = null

    /** User zip code */
    var zipCode: Int? = null

    /**
     * Create a map of the params that are set, keyed by [AdRequestKey].
     *
     * @return map of params
     */
    fun toParams(): HashMap<String, String> {
        // A new map is built on each call, so callers may change the result without affecting
        // later calls.
        val params = hashMapOf<String, String>()
        // Each enum entry is visited once and written under its key string. If two entries shared
        // a string, the one declared later would overwrite the earlier one.
        AdRequestKey.values().forEach {
            when (it) {
                // FORMAT, TYPE, FLOW and SPACE_ID are always written; TYPE and FLOW are fixed
                // strings.
                AdRequestKey.FORMAT ->
                    params[it.key] = format.value
                AdRequestKey.TYPE ->
                    params[it.key] = "json"
                AdRequestKey.FLOW ->
                    params[it.key] = "api"
                AdRequestKey.SPACE_ID ->
                    params[it.key] = adSpaceId.toString()

                // The nullable fields from here on follow one pattern: the key is written only
                // when the value is non-null. A missing value is therefore absent from the map
                // rather than sent as an empty string or "null".
                AdRequestKey.USER_AGENT -> {
                    userAgent?.let { agent ->
                        params[it.key] = agent
                    }
                }

                AdRequestKey.RESOLUTION -> {
                    screenWidth?.let { width ->
                        params[it.key] = width.toString()
                    }
                }

                AdRequestKey.RESOLUTION_HEIGHT -> {
                    screenHeight?.let { height ->
                        params[it.key] = height.toString()
                    }
                }

                AdRequestKey.DENSITY -> {
                    density?.let { density ->
                        params[it.key] = density.toString()
                    }
                }

                AdRequestKey.OS -> {
                    osVersion?.let { version ->
                        params[it.key] = version
                    }
                }

                AdRequestKey.ORIENTATION -> {
                    orientation?.let { orientation ->
                        params[it.key] = orientation.toString()
                    }
                }

                // protocolVersion is the constant 1, so PRV is always "1".
                AdRequestKey.PRV -> {
                    params[it.key] = protocolVersion.toString()
                }
                AdRequestKey.LANGUAGE -> {
                    language?.let { language ->
                        params[it.key] = language
                    }
                }

                AdRequestKey.APP_ID -> {
                    params[it.key] = appBundle
                }
                AdRequestKey.COUNTRY_CODE -> {
                    countryCode?.let { countryCode ->
                        params[it.key] = countryCode
                    }
                }

                // DEVICE_TYPE is always filled from the fixed sdkName string, not from Build data.
                AdRequestKey.DEVICE_TYPE -> {
                    params[it.key] = sdkName
                }

                AdRequestKey.MODEL -> {
                    deviceModel?.let { model ->
                        params[it.key] = model
                    }
                }
                // deviceBrand is declared non-null, so BRAND is always written, whereas MODEL
                // above can be skipped.
                AdRequestKey.BRAND ->
                    params[it.key] = deviceBrand

                AdRequestKey.LAT -> {
                    params[it.key] = limitAdTracking.value.toString()
                }

                AdRequestKey.CARRIER -> {
                    params[it.key] = carrier
                }

                AdRequestKey.CONNECTION_TYPE -> {
                    params[it.key] = connectionType
                }

                AdRequestKey.PAID_FLAG -> {
                    paidFlag?.let { flag ->
                        params[it.key] = flag.value.toString()
                    }
                }

                AdRequestKey.BUNDLE_TIMEZONE -> {
                    bundleTimezone?.let { timezone ->
                        params[it.key] = timezone
                    }
                }

                AdRequestKey.LATITUDE -> {
                    latitude?.let { latitude ->
                        params[it.key] = latitude.toString()
                    }
                }

                AdRequestKey.LONGITUDE -> {
                    longitude?.let { longitude ->
                        params[it.key] = longitude.toString()
                    }
                }

                AdRequestKey.COPPA_STATUS -> {
                    coppaStatus?.let { status ->
                        params[it.key] = status.value.toString()
                    }
                }

                AdRequestKey.GOOGLE_AD_ID -> {
                    advertisingId?.let { id ->
                        params[it.key] = id
                    }
                }
                AdRequestKey.APP_CATEGORY -> {
                    appCategory?.let { categoryType ->
                        params[it.key] = categoryType
                    }
                }

                // VAST_VERSION, INTEGRATION and SDK_TYPE are fixed strings that do not depend on
                // any field.
                AdRequestKey.VAST_VERSION -> {
                    params[it.key] = "1"
                }

                AdRequestKey.INTEGRATION -> {
                    params[it.key] = "acmemediation"
                }

                // SDK_VERSION and SDK_TYPE_VERSION both receive the same getSdkVersion() value.
                AdRequestKey.SDK_VERSION -> {
                    params[it.key] = RTBSDKManager.getSdkVersion()
                }

                AdRequestKey.SDK_TYPE -> {
                    params[it.key] = "globex_adsdk"
                }

                AdRequestKey.SDK_TYPE_VERSION -> {
                    params[it.key] = RTBSDKManager.getSdkVersion()
                }

                AdRequestKey.USER_AGENT_OVERRIDE -> {
                    userAgentOverride?.let { userAgentOverride ->
                        params[it.key] = userAgentOverride
                    }
                }
                // The caller-supplied fields below appear only after they are assigned. age and
                // zipCode are sent as the decimal text of the Int; for example, 30 becomes "30".
                AdRequestKey.USER_KEY -> {
                    userKey?.let { userKey ->
                        params[it.key] = userKey
                    }
                }

                AdRequestKey.AGE -> {
                    age?.let { age ->
                        params[it.key] = age.toString()
                    }
                }

                AdRequestKey.COUNTRY -> {
                    country?.let { country ->
                        params[it.key] = country
                    }
                }

                AdRequestKey.REGION -> {
                    region?.let { region ->
                        params[it.key] = region
                    }
                }

                AdRequestKey.CITY -> {
                    city?.let { city ->
                        params[it.key] = city
                    }
                }

                AdRequestKey.ZIP_CODE -> {
                    zipCode?.let { zipCode ->
                        params[it.key] = zipCode.toString()
                    }
                }

                // The remaining keys are not filled in from these params
                else -> {}
            }
        }
        // Optional keys have no entry when their value was null, so readers must treat a missing
        // key as "not provided".
        return params
    }
}
