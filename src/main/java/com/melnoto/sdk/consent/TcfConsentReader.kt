/*
 * Takes a snapshot of five IABTCF bit strings from the app's default shared preferences when the
 * object is built, and answers whether a given 1-based position in one of them is '1'. The strings
 * are read only once, so a reader reflects the preferences as they were at construction.
 */
package com.melnoto.sdk.consent

import android.content.Context
import android.util.Log
import com.melnoto.sdk.logging.LogSource
import com.melnoto.sdk.logging.Logger

internal class TcfConsentReader(context: Context) : LogSource {

    /**
     * The initializers run in declaration order, and each one reads the preferences separately.
     */
    val vendorConsents: String? = readPreference(context, "IABTCF_VendorConsents")
    val vendorLegitimateInterests: String? =
        readPreference(context, "IABTCF_VendorLegitimateInterests")
    val purposeConsents: String? = readPreference(context, "IABTCF_PurposeConsents")
    val purposeLegitimateInterests: String? =
        readPreference(context, "IABTCF_PurposeLegitimateInterests")
    val specialFeatureOptIns: String? = readPreference(context, "IABTCF_SpecialFeaturesOptIns")

    private fun readPreference(context: Context, preferenceName: String): String? {
        val pref = context.getSharedPreferences("${context.packageName}_preferences", Context.MODE_PRIVATE)
            .getString(preferenceName, null)

        // A missing key is logged and returned as null. isConsentEnabled treats null as disabled.
        if (pref == null) {
            if (Logger.isLoggable(Log.ERROR)) {
                Logger.log(Log.ERROR, "RTBTCF2ConsentReader: Value for $preferenceName not found in shared preferences")
            }
        } else {
            if (Logger.isLoggable(Log.VERBOSE)) {
                Logger.log(Log.VERBOSE, "RTBTCF2ConsentReader: Found binary string for key $preferenceName:\n$pref")
            }
        }

        return pref
    }

    /**
     * Positions are 1-based: id 377 reads the character at index 376.
     */
    fun isConsentEnabled(id: Int, binaryString: String?, consentType: String): Boolean {
        if (Logger.isLoggable(Log.VERBOSE)) {
            Logger.log(Log.VERBOSE, "RTBTCF2ConsentReader: Checking consent for $consentType id: $id")
        }

        if (binaryString == null) {
            if (Logger.isLoggable(Log.ERROR)) {
                Logger.log(Log.ERROR, "RTBTCF2ConsentReader: Required binary string is null")
            }
            return false
        }

        // Example: with the string "110" (length 3), id 4 and id 0 both return false instead of
        // throwing.
        if (id < 1 || id > binaryString.length) {
            if (Logger.isLoggable(Log.ERROR)) {
                Logger.log(Log.ERROR, "RTBTCF2ConsentReader: Index:$id not within bounds of the binary string of length:${binaryString.length}")
            }
            return false
        }

        // Any character other than '1', including '0', counts as disabled.
        val enabled = binaryString[id - 1] == '1'

        if (Logger.isLoggable(Log.VERBOSE)) {
            Logger.log(Log.VERBOSE, "RTBTCF2ConsentReader: $consentType id: $id is ${if (enabled) "enabled" else "disabled"}")
        }

        return enabled
    }

    override fun getTag(): String  =  "RTBTCF2ConsentReader"
}
