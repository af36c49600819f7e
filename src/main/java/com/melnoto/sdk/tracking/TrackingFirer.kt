/*
 * Fires tracking pixels by sending HTTP requests through HttpClient2. fireEvents filters a
 * tracking list by event name and passes each matching URL to fireUrl. When a resolver is given,
 * fireUrl expands macros for time, cache busting, player support and consent before fetching.
 * fireUrlWithAgent instead sends the URL unchanged with the system User-Agent header. All three
 * methods are synchronized on this object and share firedUrls, which the fireOnce flag checks to
 * skip repeats.
 */
package com.melnoto.sdk.tracking

import android.content.Context
import android.text.TextUtils
import com.melnoto.sdk.RTBSDKManager
import com.melnoto.sdk.consent.ConsentHelper
import com.melnoto.sdk.e0.TrackingUrls
import com.melnoto.sdk.internal.vast.core.vpaid.models.vast.Tracking
import com.melnoto.sdk.network.HttpClient2
import com.melnoto.sdk.ad.AdContext
import com.melnoto.sdk.util.StringHasher
import java.text.SimpleDateFormat
import java.util.Date
import java.util.HashMap
import java.util.HashSet
import java.util.Locale
import java.util.Random

object TrackingFirer {

    /**
     * Keys are the URLs as passed in, before macro expansion, so a fireOnce check matches the same
     * template even though every expansion differs. Entries are added by every fetch, even one
     * with fireOnce false, and are never removed.
     */
    private val firedUrls = HashSet<String?>()

    @Synchronized
    fun fireEvents(context: Context,
                   trackingList: List<Tracking?>?,
                   eventName: String?,
                   resolver: TrackingUrls?,
                   fireOnce: Boolean) {
        if (trackingList == null) {
            return
        }

        for (trackingItem in trackingList) {
            // Event names compare case-insensitively, so "Start" matches "start". Every matching
            // item fires, not just the first.
            if (trackingItem?.getEvent().equals(eventName, ignoreCase = true)) {
                fireUrl(context, trackingItem!!.getText(), resolver, fireOnce)
            }
        }
    }

    @Synchronized
    fun fireUrl(context: Context, url: String?, resolver: TrackingUrls?, fireOnce: Boolean) {
        // With fireOnce, a URL already sent by either fire method is skipped, even if it was sent
        // without fireOnce.
        if (fireOnce && firedUrls.contains(url)) {
            return
        }

        if (TextUtils.isEmpty(url)) {
            return
        }

        var actualUrl = url
        // Without a resolver the URL is fetched exactly as given, with no macro replaced.
        if (resolver != null && url != null && !TextUtils.isEmpty(url)) {
            // We have to replace all macro TIMESTAMP in URL with real date/time
            val dateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.ENGLISH)
            val currentTimeStamp = dateFormat.format(Date())

      // [TIMESTAMP] receives what StringHasher.getSHA256 returns for the current time, formatted
      // to the second with a zone offset. An empty result becomes -1.
      var correctTimeStamp = StringHasher.getSHA256(currentTimeStamp)
      if (TextUtils.isEmpty(correctTimeStamp)) {
          correctTimeStamp = "-1"
      }
      
      actualUrl = url.replace("[TIMESTAMP]", correctTimeStamp!!)
  
      // Generate and replace [CACHEBUSTING] macro in URL
      val cacheBusting = Random().nextInt(90000000) + 10000000
      // nextInt(90000000) gives 0..89999999, so adding 10000000 yields 10000000..99999999, which
      // is always eight digits.
      val sCacheBusting = cacheBusting.toString()
      actualUrl = actualUrl.replace("[CACHEBUSTING]", sCacheBusting)
      
      // Resolve tracking URL using given resolver
      actualUrl = resolver.urlResolver.resolve(actualUrl)
  
      // Perform replacing video player macros
      val SUPPORTED_VAST_VERSIONS = "1,2,3,4,5,6,7,8,11,12,13,14"
      // The resolver runs after [TIMESTAMP] and [CACHEBUSTING] are filled in but before the player
      // macros, so it sees those two as values and the rest still as macros.
      actualUrl = actualUrl.replace("[VASTVERSIONS]", SUPPORTED_VAST_VERSIONS)
      
      val SUPPORTED_API_FRAMEWORKS = "3,5,6,7,"
      actualUrl = actualUrl.replace("[APIFRAMEWORKS]", SUPPORTED_API_FRAMEWORKS)
      
      val SUPPORTED_EXTENSIONS = "AdVerifications"
      actualUrl = actualUrl.replace("[EXTENSIONS]", SUPPORTED_EXTENSIONS)
      
      val SUPPORTED_ADVERTS = "iabtechlab.com-omid"
      actualUrl = actualUrl.replace("[VERIFICATIONVENDORS]", SUPPORTED_ADVERTS)
      
      val SUPPORTED_OM = "-1"
      actualUrl = actualUrl.replace("[OMIDPARTNER]", SUPPORTED_OM)
      
      val PLAYER_CAPABILITIES = "skip,mute,autoplay,mautoplay"
      actualUrl = actualUrl.replace("[PLAYERCAPABILITIES]", PLAYER_CAPABILITIES)
      
      // Perform click type macro replacing in URL
      val CLICK_TYPE = "1"
      actualUrl = actualUrl.replace("[CLICKTYPE]", CLICK_TYPE)

      // Perform error macro replacing in URL
      if (!TextUtils.isEmpty("")) {
          actualUrl = actualUrl.replace("[ERRORCODE]", "")
      }

      // Perform replacing LIMITADTRACKING macro in URL
      val isTrackingLimited = ConsentHelper.isAdTrackingLimited()
      // [LIMITADTRACKING] becomes 1 when ConsentHelper reports limited ad tracking, otherwise 0.
      actualUrl = actualUrl.replace("[LIMITADTRACKING]",
                                    if (isTrackingLimited) "1" else "0")

      // Perform replacing REGULATIONS macro in URL
      val regulations = StringBuilder()
      // Regimes are comma-separated. gdpr is added when GDPR applies or a GDPR consent string is
      // stored. coppa is added only when the child-directed flag is true, so null counts as false.
      // For example, both give "gdpr,coppa" and neither gives -1.
      if (RTBSDKManager.isGDPRApplies() || !TextUtils.isEmpty(ConsentHelper.gdprConsent.value)) {
          regulations.append("gdpr")
      }
      if (RTBSDKManager.isChildDirected() == true) {
          if (regulations.isNotEmpty()) {
              regulations.append(",")
          }
          regulations.append("coppa")
      }

      actualUrl = actualUrl.replace("[REGULATIONS]",
          if (TextUtils.isEmpty(regulations.toString())) "-1" else regulations.toString())

      // Perform replacing GDPRCONSENT macro in URL
      val gdprConsentMacro = ConsentHelper.gdprConsent.value
            // [GDPRCONSENT] gets the stored consent string, or -1 when that string is null or
            // empty.
            actualUrl = actualUrl.replace("[GDPRCONSENT]",if (TextUtils.isEmpty(gdprConsentMacro)) "-1" else gdprConsentMacro!!)
        }

        // New model creation
        HttpClient2.fetch(context, actualUrl,
            HashMap(), false, false, null)
        // The raw url is recorded whatever fireOnce was. No callback is passed, so the outcome is
        // not observed here.
        firedUrls.add(url)
    }

    @Synchronized
    fun fireUrlWithAgent(context: AdContext,
                         url: String?,
                         fireOnce: Boolean) {
        if (fireOnce && firedUrls.contains(url)) {
            return
        }
        // Unlike fireUrl, no macros are expanded here and the URL is sent exactly as given.
        if (TextUtils.isEmpty(url)) {
            return
        }  else if (url== null) {
            return
        }
        val headers = HashMap<String, String>()
        val userAgent = System.getProperty("http.agent")
        // The header is set only when the JVM http.agent property is non-empty. Otherwise the
        // request goes out with no extra headers.
        if (!TextUtils.isEmpty(userAgent)) {
            headers["User-Agent"] = userAgent
        }

        // LogCallback only writes the response or error to the debug log.
        HttpClient2.fetch(context, url, headers, false, false, LogCallback())

        firedUrls.add(url)
    }
}
