/*
 * Waits for the next resumed activity and then tells the banner's delegate, passing the banner's
 * sdkName, that the app resumed after the ad. Every other lifecycle event is ignored.
 */
package com.melnoto.sdk.banner

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle

internal class BannerLifecycleCallbacks(private val context: Context, private val banner: AbstractBannerView) : Application.ActivityLifecycleCallbacks {

    override fun onActivityPaused(activity: Activity) = Unit

    override fun onActivityStopped(activity: Activity) = Unit

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) = Unit

    override fun onActivityDestroyed(activity: Activity) = Unit

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) = Unit

    override fun onActivityStarted(activity: Activity) = Unit

    override fun onActivityResumed(activity: Activity) {
        val app: Application? = context.applicationContext as? Application
        // Unregistering first makes this a one-shot. If the application context is not an
        // Application, nothing is unregistered and every resume notifies again.
        app?.unregisterActivityLifecycleCallbacks(this)
        // The delegate is called on the main thread through the banner's handler, not inside this
        // callback.
        banner.mainHandler.post { notifyBannerResumed(banner) }
    }

    companion object {

        private fun notifyBannerResumed(banner: AbstractBannerView) {
            banner.delegate.abstractBannerDidResumeAfterAd(banner.sdkName)
        }
    }
}
