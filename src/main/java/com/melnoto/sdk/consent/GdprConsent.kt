/*
 * Reads the TCF consent string from the app's default shared preferences file and turns it into
 * two three-state flags: one for use of the advertising ID and one for location targeting. When
 * the string is present, a fresh TcfConsentReader pulls the separate purpose, vendor and
 * special-feature bit strings from the same file, and the flags are combined from single bits in
 * those strings. The flags live in the companion object, so every instance shares them and each
 * call to readConsentFromPrefs overwrites them. If the string is absent, both flags are reset to
 * null.
 */
package com.melnoto.sdk.consent

import android.content.Context
import android.util.Log
import com.melnoto.sdk.logging.LogSource
import com.melnoto.sdk.logging.Logger

/**
 * Reads the GDPR consent string v2 from shared preferences if available.
 */
internal class GdprConsent : LogSource {

    /**
     * Shared by all instances, so the most recent readConsentFromPrefs call from any instance sets
     * the values that callers read through GdprConsent.advertisingIdConsent.
     */
    companion object {
        /**
         * Consent for advertising ID.
         * true, if the user has consented
         * false, if the user has not consented
         * null, if no consent information is available
         */
        var advertisingIdConsent: Boolean? = null

        /**
         * Consent for location-based targeting.
         * true, if the user has consented
         * false, if the user has not consented
         * null, if no consent information is available
         */
        var locationConsent: Boolean? = null
    }

    /**
     * Raw string from the most recent read of this instance, or null when the preference was not
     * set.
     */
    var tcString: String? = null

    fun readConsentFromPrefs(context: Context) {
        // Starts as unknown so that a missing string reaches the else branch and clears both
        // flags.
        var consentVersion: ConsentVersion = ConsentVersion.CONSENT_VERSION_UNKNOWN

        val sharedPreferences =
            context.getSharedPreferences("${context.packageName}_preferences", Context.MODE_PRIVATE)

        val tcfString =
            sharedPreferences.getString("IABTCF_TCString", null)

        // Only the presence of the string is checked. Its contents are not parsed, and every
        // decision below comes from the separate IABTCF bit strings.
        if (tcfString != null) {
            consentVersion = ConsentVersion.CONSENT_VERSION_2

            if (Logger.isLoggable(Log.VERBOSE)) {
                Logger.log(Log.VERBOSE, "RTBGDPRConsentImplementation: Found consent string v2")
            }
        } else {
            if (Logger.isLoggable(Log.VERBOSE)) {
                Logger.log(Log.VERBOSE, "RTBGDPRConsentImplementation: No consent string found")
            }
        }

        if (Logger.isLoggable(Log.VERBOSE)) {
            Logger.log(Log.VERBOSE, "RTBGDPRConsentImplementation: Reading consent string from shared preferences: $tcfString")
        }

        tcString = tcfString

        when (consentVersion) {
            ConsentVersion.CONSENT_VERSION_2 -> {
                // Parse TCF v2 consents
                val tcfConsentReader = TcfConsentReader(context)

                // Example: vendor bit 377 is '1' and the purpose consents are "1000001001", so
                // positions 1, 7 and 10 are '1' and the result is true. If position 7 were '0',
                // purpose 7 would pass only when vendor legitimate-interest bit 377 and purpose
                // legitimate-interest bit 7 are both '1'. A missing bit string makes its check
                // false, so the result becomes false rather than null. Because && and ||
                // short-circuit, the later checks are skipped once the outcome is settled.
                advertisingIdConsent =
                    // Vendor 377 and purpose 1 need consent; purposes 7 and 10 need consent or legitimate interest
                    tcfConsentReader.isConsentEnabled(
                        377,
                        tcfConsentReader.vendorConsents,
                        "vendor"
                    ) &&
                            tcfConsentReader.isConsentEnabled(
                                1,
                                tcfConsentReader.purposeConsents,
                                "purpose"
                            ) &&
                            (tcfConsentReader.isConsentEnabled(
                                7,
                                tcfConsentReader.purposeConsents,
                                "purpose"
                            ) ||
                                    (tcfConsentReader.isConsentEnabled(
                                        377,
                                        tcfConsentReader.vendorLegitimateInterests,
                                        "legitimate interest for vendor"
                                    ) &&
                                            tcfConsentReader.isConsentEnabled(
                                                7,
                                                tcfConsentReader.purposeLegitimateInterests,
                                                "legitimate interest for purpose"
                                            ))
                                    ) &&
                            (tcfConsentReader.isConsentEnabled(
                                10,
                                tcfConsentReader.purposeConsents,
                                "purpose"
                            ) ||
                                    (tcfConsentReader.isConsentEnabled(
                                        377,
                                        tcfConsentReader.vendorLegitimateInterests,
                                        "legitimate interest for vendor"
                                    ) &&
                                            tcfConsentReader.isConsentEnabled(
                                                10,
                                                tcfConsentReader.purposeLegitimateInterests,
                                                "legitimate interest for purpose"
                                            )))

                // Location needs advertising-ID consent plus special feature 1 opted in, so this
                // is false whenever advertisingIdConsent is false.
                locationConsent =
                    advertisingIdConsent == true && tcfConsentReader.isConsentEnabled(
                        1,
                        tcfConsentReader.specialFeatureOptIns,
                        "special feature"
                    )
            }
            else -> {
                // Unknown version or shared preference not set, no consent information
                advertisingIdConsent = null
                // Null means no information, which differs from false, an explicit lack of
                // consent.
                locationConsent = null
            }
        }

        if (Logger.isLoggable(Log.VERBOSE)) {
            Logger.log(Log.VERBOSE, "RTBGDPRConsentImplementation: Parsed SampleVendor consent for advertising ID: $advertisingIdConsent")
        }
        if (Logger.isLoggable(Log.VERBOSE)) {
            Logger.log(Log.VERBOSE, "RTBGDPRConsentImplementation: Parsed SampleVendor consent for location: $locationConsent")
        }
    }

    override fun getTag(): String {
        return "RTBGDPRConsentImplementation"
    }
}
