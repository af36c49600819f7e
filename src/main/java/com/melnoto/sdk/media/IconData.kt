/*
 * Immutable holder for an ad icon: image and click URLs, size, screen position, and view and click
 * tracker lists.
 */
package com.melnoto.sdk.media

import com.melnoto.sdk.position.PositionX
import com.melnoto.sdk.position.PositionY

/**
 * A width or height of -1 makes VastAd skip setting the icon's dp dimensions.
 */
class IconData(val iconUrl: String?, val clickUrl: String?,
               val width: Int, val height: Int, val positionX: PositionX,
               val positionY: PositionY, val viewTrackers: ArrayList<String>,
               val clickTrackers: ArrayList<String>)
