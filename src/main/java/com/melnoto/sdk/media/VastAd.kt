/*
 * Holds a VAST markup string with pending and click-enabled flags, and builds the info icon
 * overlay shown on an ad. createIconLayout is the entry point: it tries createCustomIcon, falls
 * back to the default "About this ad" icon, and wraps the result in a FrameLayout anchored bottom
 * right. Both icon builders attach a click listener with a fixed EXPAND action, so clicks reach
 * AdIconView.expand() rather than open().
 */
package com.melnoto.sdk.media

import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import com.melnoto.sdk.R
import com.melnoto.sdk.ui.AdContext
import com.melnoto.sdk.view.AdIconView
import java.io.Serializable

class VastAd(vast: String) : Serializable {
    val vast: String = vast
    var pending: Boolean = false
    var clickEnabled: Boolean = false

    companion object {

        /**
         * Builds the fallback icon with the "About this ad" text and no click URL of its own.
         */
        private fun createAdInfoIcon(context: AdContext, listener: AdContext?): AdIconView {
            val action = ClickAction.EXPAND
            val view = AdIconView(context)
            view.setIconClickUrl(null)
            view.setContextText("About this ad")
            view.setContentInfoListener(listener)
            view.setOnClickListener { v -> onIconClick(action, v) }
            return view
        }

        /**
         * Returns null when iconData is null or its iconUrl is empty, which sends createIconLayout
         * to the default icon.
         */
        private fun createCustomIcon(context: AdContext, iconData: IconData?, listener: AdContext?): AdIconView? {
            if (iconData != null && !TextUtils.isEmpty(iconData.iconUrl)) {
                val view = AdIconView(context)
                view.setIconId(R.id.rtbsdk_ic_context_icon_custom)
                view.setIconUrl(iconData.iconUrl)
                view.setIconClickUrl(iconData.clickUrl)
                view.setIconClickTrackers(iconData.clickTrackers)
                if (TextUtils.isEmpty("")) {
                    view.setContextText("About this ad")
                } else {
                    view.setContextText("")
                }
                // Size is applied only when neither side is -1; for example, 24 by 24 calls
                // setDpDimensions, while 24 by -1 skips it.
                if (iconData.width != -1 && iconData.height != -1) {
                    view.setDpDimensions(iconData)
                }
                val action = ClickAction.EXPAND
                view.setContentInfoListener(listener)
                view.setOnClickListener { v -> onInfoClick(action, v) }
                return view
            }
            return null
        }

        // Wraps the custom icon, or the default ad info icon, in a layout anchored bottom right.
        @JvmStatic
        fun createIconLayout(context: AdContext, iconData: IconData?, listener: AdContext?): FrameLayout {
            val customIcon = createCustomIcon(context, iconData, listener)
            val icon = customIcon ?: createAdInfoIcon(context, listener)
            val layout = FrameLayout(context)
            val params = FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT
            )
            // This gravity places the layout at the bottom right of a FrameLayout parent.
            params.gravity = Gravity.BOTTOM or Gravity.RIGHT
            val description = context.resources.getString(R.string.rtbsdk_content_info_icon)
            // Accessibility text is the resource string with " - bottom right" appended.
            layout.contentDescription = "$description - bottom right"
            layout.layoutParams = params
            layout.addView(icon)
            return layout
        }

        /**
         * The cast holds because these listeners are only set on AdIconView instances here; OPEN
         * calls open(), and any other action calls expand().
         */
        private fun onIconClick(action: ClickAction, v: View) {
            when (action) {
                ClickAction.OPEN -> {
                    v as AdIconView
                    v.open()
                }
                else -> {
                    v as AdIconView
                    v.expand()
                }
            }
        }
        /**
         * Same dispatch as onIconClick, used by the custom icon's listener.
         */
        private fun onInfoClick(action: ClickAction, v: View) {
            when (action) {
                ClickAction.OPEN -> {
                    v as AdIconView
                    v.open()
                }
                else -> {
                    v as AdIconView
                    v.expand()
                }
            }
        }
    }
}
