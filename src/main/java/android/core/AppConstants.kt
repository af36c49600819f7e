package android.core

/**
 * Sizes the formula boxes and the lists share, in dp unless said otherwise: the slack around a
 * box that still hits it (cornerRadius), the edge zone that puts the cursor before a box
 * (overlayAlpha), the drop of a popup below its anchor (shadowRadius, times minScale), the padding
 * of list rows (iconSizeSmall across, iconSizeLarge up and down), and in widths of a space the
 * thin space between boxes (dimAlpha) and the indent beside a box (fontScale). The callers read
 * them both as fields and through getters.
 */
object AppConstants {
    @JvmField val cornerRadius = 10.0f
    @JvmField val overlayAlpha = 5.0f
    @JvmField val shadowRadius = 8.0f
    @JvmField val minScale = 1.0f
    @JvmField val iconSizeSmall = 16
    @JvmField val iconSizeLarge = 8
    @JvmField val dimAlpha = 0.5f
    @JvmField val fontScale = 1.0f

    @JvmStatic fun getCornerRadius(): Float = cornerRadius
    @JvmStatic fun getOverlayAlpha(): Float = overlayAlpha
    @JvmStatic fun getIconSizeSmall(): Int = iconSizeSmall
    @JvmStatic fun getIconSizeLarge(): Int = iconSizeLarge
    @JvmStatic fun getDimAlpha(): Float = dimAlpha
    @JvmStatic fun getFontScale(): Float = fontScale
}
