package com.melnoto.sdk.consent

import android.content.Context
import android.content.SharedPreferences
import android.os.Handler
import android.os.Looper
import android.util.Log
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import com.melnoto.sdk.RTBSDKManager
import com.melnoto.sdk.logging.LogSource
import com.melnoto.sdk.logging.Logger
import kotlin.concurrent.thread

/**
 * This class is responsible for obtaining necessary consent information when available.
 * Also, it monitors consent changes reported from the CMPs by Shared Preferences changes.
 */
internal object ConsentHelper : LogSource {

    /**
     * Consent state is held in these instances and in the GdprConsent companion, so it is shared
     * process-wide through this object.
     */
    private val gdprConsent = GdprConsent()
    private val usPrivacyConsent = UsPrivacyStore()

    private var advertisingId: String? = null
    private var limitAdTracking: Boolean? = null
    /**
     * Kept in a field because SharedPreferences holds registered listeners weakly; a local
     * listener could be collected and stop receiving changes.
     */
    private lateinit var consentSharedPreferenceChangeListener: SharedPreferences.OnSharedPreferenceChangeListener

    private var initialized = false
    private val pendingCallbacks = ArrayList<() -> Unit>()

    val isAdTrackingLimited: Boolean
        get() = limitAdTracking ?: false

    private fun initAdvertisingId(context: Context) {
        try {
            // Get advertising ID and limit ad tracking from Google
            val adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context)
            advertisingId = adInfo.id
            limitAdTracking = adInfo.isLimitAdTrackingEnabled

            if (Logger.isLoggable(Log.VERBOSE)) {
                Logger.log(Log.VERBOSE, "RTBConsentHelper: Obtained Google Advertising ID.")
            }
        } catch (e: Throwable) {
            if (Logger.isLoggable(Log.ERROR)) {
                Logger.log(Log.ERROR, "RTBConsentHelper: Error when obtaining Google Advertising ID!", e)
            }
        }

        if (advertisingId == null && Logger.isLoggable(Log.WARN)) {
            Logger.log(Log.WARN, "RTBConsentHelper: Failed to obtain advertising ID.")
        }

        // Set before draining the queue; callbacks added after this point are not queued, and a
        // callback queued between this write and the lock below still runs in the drain.
        initialized = true
        // Same monitor as the @Synchronized startConsentTracking, so draining never overlaps a
        // tracking start on another thread.
        synchronized(this) {
            pendingCallbacks.forEach { it() }
            pendingCallbacks.clear()
        }
    }

    /**
     * Start tracking changes in consent and validate the existing consent, if available
     */
    @Synchronized
    fun startConsentTracking(context: Context) {
        gdprConsent.readConsentFromPrefs(context)
        usPrivacyConsent.readConsentFromPrefs(context)

        consentSharedPreferenceChangeListener = SharedPreferences.OnSharedPreferenceChangeListener { prefs, key ->
            onPreferenceChanged(context, prefs, key)
        }
        // Must match the file that GdprConsent and TcfConsentReader read, otherwise change events
        // would come from a different store than the values being parsed.
        context.getSharedPreferences("${context.packageName}_preferences", Context.MODE_PRIVATE)
            .registerOnSharedPreferenceChangeListener(consentSharedPreferenceChangeListener)

        // Get advertising ID on a background thread
        thread(block = { initAdvertisingId(context) })
    }

    private fun onTcStringChanged(context: Context) {
        if (Logger.isLoggable(Log.VERBOSE)) {
            Logger.log(Log.VERBOSE, "RTBConsentHelper: SharedPreferences value for IAB consent string changed.")
        }

        gdprConsent.readConsentFromPrefs(context)
    }

    fun onPreferenceChanged(context: Context, prefs: SharedPreferences, key: String?) {
        if (key == "IABTCF_TCString") {
            // The TC string re-read is deferred to a later turn of the looper, falling back to the
            // main looper when the calling thread has none.
            Handler(Looper.myLooper() ?: Looper.getMainLooper()).post { onTcStringChanged(context) }
        } else if (key == "IABUSPrivacy_String") {
            // The US privacy string is re-read at once, on the thread that delivered the change.
            usPrivacyConsent.readConsentFromPrefs(context)
        }
    }

    /**
     * Returns advertising ID if it is permitted using the available consent information.
     * If GDPR does not apply, advertising ID is provided unless the US privacy string opts out of its sale.
     * If GDPR does apply and user has not consented, this method returns null.
     */
    fun getAdvertisingIdIfConsented(): String? {
        // GDPR consent null (no TC string) counts as not consented, so no ID is returned in that
        // case.
        val hasConsent = if (RTBSDKManager.isGDPRApplies) {
            GdprConsent.advertisingIdConsent == true
        } else {
            !usPrivacyConsent.isExplicitlyNotSaleOfDeviceData
        }

        // Also null when the background lookup has not finished or has failed, even if consent is
        // present.
        return if (hasConsent) advertisingId else null
    }

    override fun getTag(): String {
        return "RTBConsentHelper"
    }

}
