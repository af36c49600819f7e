/*
 * A web view that passes its configuration, layout and visibility callbacks on to the owning
 * CloseControl, reading and updating that object's shared state. Layout is the main path. Only the
 * control's current web view acts on it, refreshing metrics and sizes. On the first layout after
 * pendingFirstLayout is set, it fires the one-time MRAID startup events. Visibility changes are
 * passed on only for MRAID ads.
 */
package com.melnoto.sdk.mraid

import android.content.Context
import android.content.res.Configuration
import android.graphics.Rect
import android.os.Build
import android.util.Log
import android.view.View
import android.view.WindowManager
import com.melnoto.sdk.logging.Logger
import com.melnoto.sdk.webview.BaseWebView

internal class MraidWebView (private val mraidView: CloseControl, context: Context) :
    BaseWebView(context) {
    val TAG = "MRAIDView-WebView"

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Any orientation other than portrait, including undefined, is labelled landscape; the
        // label is only logged.
        val newOrientation = if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) "portrait" else "landscape"
        Logger.log(TAG, "onConfigurationChanged $newOrientation")
        if (mraidView.isMraidAd) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                // Refreshes the control's displayMetrics object in place from the host context's
                // display. From API 30 the display comes from the context itself; before that it
                // comes from the window manager's default display.
                mraidView.hostContext!!.display!!.getMetrics(mraidView.displayMetrics)
            } else {
                val windowManager =
                    mraidView.hostContext!!.getSystemService(Context.WINDOW_SERVICE) as WindowManager
                val display = windowManager.defaultDisplay
                display?.getMetrics(mraidView.displayMetrics)
            }
        }
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)

        // Both the primary web view and a second one can be laid out, and identity comparison
        // decides which one drives the ad.
        val isCurrentWebView = this === mraidView.currentWebView
        val layoutMessage = "onLayoutWebView " + (if (this === mraidView.primaryWebView) "1" else "2") + " " +
                isCurrentWebView + " (" + mraidView.state + ") " +
                changed + " " + left + " " + top + " " + right + " " + bottom
        // Warning-level log entry
        if (Logger.logLevel.value <= 4) {
            Log.w("AdKit-MRAID", "[t] $layoutMessage")
        }
        // Layouts of the web view that is not current are logged but never touch the shared state.
        if (!isCurrentWebView) {
            Logger.log("t", "onLayoutWebView ignored, not current")
            return
        }

        // Screen metrics and the default position are refreshed only while the control's state is
        // 0 or 1.
        if (mraidView.state == 0 || mraidView.state == 1
        ) {
            mraidView.updateScreenMetrics()
            mraidView.updateDefaultPosition()
        }

        // Until sizesCalculated becomes true, each layout recalculates sizes and announces a
        // position change when the position differs by value from the last reported one.
        if (!mraidView.sizesCalculated) {
            mraidView.calculateSizes(true)
            if (mraidView.isMraidAd) {
                if (mraidView.lastReportedPosition != mraidView.currentPosition) {
                    // A copy is stored so that later changes to currentPosition still compare as
                    // different.
                    mraidView.lastReportedPosition = Rect(mraidView.currentPosition)
                    mraidView.onPositionChanged()
                }
            }
        }

        if (mraidView.pendingFirstLayout) {
            // Cleared first so the startup sequence below runs once for each time the flag is set.
            mraidView.pendingFirstLayout = false

            if (mraidView.isMraidAd) {
                mraidView.isPageLoaded = true
            }

            if (!mraidView.stateChangeSuppressed) {
                Logger.log("t", "calling fireStateChangeEvent 1")
                mraidView.fireStateChangeEvent()
            }

            if (mraidView.isMraidAd) {
                Logger.log("t", "fireReadyEvent")
                // The ready event is injected after the page is marked loaded and the state change
                // is fired, and before the viewable event.
                MraidUtils.injectJavaScript(mraidView.currentWebView, "mraid.fireReadyEvent();")
                if (mraidView.isViewable) {
                    mraidView.fireViewableChangeEvent()
                }
            }
            // Load progress is reported as 100 for non-MRAID content too.
            mraidView.reportLoadProgress(100)
        }
    }

    override fun onVisibilityChanged(changedView: View, visibility: Int) {
        super.onVisibilityChanged(changedView, visibility)
        Logger.log(TAG, "onVisibilityChanged " + MraidUtils.visibilityToString(visibility))
        if (mraidView.isMraidAd)
            CloseControl.handleVisibilityChange(mraidView, visibility)
    }

    override fun onWindowVisibilityChanged(windowVisibility: Int) {
        super.onWindowVisibilityChanged(windowVisibility)
        // The view's own visibility, not the window's, is what gets passed on.
        val reportedVisibility = this.visibility
        Logger.log(
            TAG,
            "onWindowVisibilityChanged " + MraidUtils.visibilityToString(windowVisibility) + " (actual " + MraidUtils.visibilityToString(
                reportedVisibility
            ) + ")"
        )
        if (mraidView.isMraidAd)
            CloseControl.handleVisibilityChange(mraidView, reportedVisibility)
    }
}
