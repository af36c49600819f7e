/*
 * Builds a theme. The constructor hands ShapeRenderer some decoded values, the theme_deep_image
 * drawable, the base color rgb(12, 57, 99) and two flags, and the init block then records the
 * theme's entries. Entries are written either plain with putValue or scoped with put, which
 * qualifies a value by a ButtonRole, a ColorRole, a Boolean or a DisplayMode. The digit-key colors
 * are the only computed entries: a translucent fill and a text color darkened from it. The two
 * overrides make bitmap processing depend on view width alone: getViewKey reports the width, and
 * processBitmap stretches the bitmap to it.
 */
package android.core

import android.graphics.Bitmap
import android.graphics.Color
import android.view.View
import cz.syredex.R

class CameraThemeStyle : ShapeRenderer(
    StringCodec.decode(""), ObjectCodec.decode("" as Any),
    StringCodec.decode(""), R.drawable.theme_deep_image,
    Color.rgb(12, 57, 99),
    true,
    false
) {
    /**
     * initDefaults runs first, so every entry below is written after the defaults it sets up.
     */
    init {
        initDefaults()
        putValue("", 4)
        putValue("", Color.rgb(12, 57, 99))
        putValue("", Color.rgb(12, 57, 99))
        // This is black at alpha 80 of 255, about 31% opaque; the later argb(140, 0, 0, 0) entry
        // is about 55% opaque.
        putValue("", Color.argb(80, 0, 0, 0))
        putValue("", R.drawable.theme_deep_background)
        putValue("", 1)
        putValue("", 1)
        putValue("", Color.argb(255, 255, 255, 255))
        putValue("", Color.argb(140, 0, 0, 0))
        put(
            "",
            null,
            ColorRole.PRIMARY,
            Color.rgb(65, 66, 62)
        )
        put(
            "",
            null,
            ColorRole.PRIMARY,
            Color.argb(140, 255, 255, 255)
        )
        put(
            "",
            null,
            ColorRole.SECONDARY,
            Color.rgb(128, 128, 128)
        )
        putValue("", 0)
        putValue("", 0)
        putValue("", 0)
        putValue("", 0)
        // Here the second slot holds false in place of a ButtonRole, and no ColorRole is given.
        put(
            "",
            false,
            null,
            Color.argb(255, 255, 255, 255)
        )
        put(
            "",
            false,
            null,
            Color.argb(140, 48, 48, 48)
        )
        put(
            "",
            false,
            null,
            Color.argb(140, 48, 48, 48)
        )
        put("", false, null, 0)
        put("", false, null, 0)
        put(
            "",
            null,
            ColorRole.TERTIARY,
            Color.argb(255, 255, 255, 255)
        )
        put(
            "",
            null,
            ColorRole.TERTIARY,
            Color.argb(100, 240, 240, 240)
        )
        put(
            "",
            null,
            ColorRole.TERTIARY,
            Color.argb(100, 240, 240, 240)
        )
        put(
            "",
            null,
            ColorRole.TERTIARY,
            0
        )
        put(
            "",
            null,
            ColorRole.TERTIARY,
            0
        )
        put(
            "",
            null,
            ColorRole.TERTIARY,
            0
        )
        put(
            "",
            null,
            ColorRole.TERTIARY,
            0
        )
        // PRIMARY, SECONDARY, ACCENT and TERTIARY each get a fully opaque first color, and the 0
        // entries are fully transparent.
        put(
            "",
            ButtonRole.PRIMARY,
            null,
            Color.argb(255, 255, 96, 96)
        )
        put(
            "",
            ButtonRole.PRIMARY,
            null,
            0
        )
        put(
            "",
            ButtonRole.PRIMARY,
            null,
            0
        )
        put(
            "",
            ButtonRole.SECONDARY,
            null,
            Color.argb(255, 198, 216, 175)
        )
        put(
            "",
            ButtonRole.SECONDARY,
            null,
            0
        )
        put(
            "",
            ButtonRole.SECONDARY,
            null,
            0
        )
        put(
            "",
            ButtonRole.ACCENT,
            null,
            Color.argb(255, 0, 196, 255)
        )
        put(
            "",
            ButtonRole.TERTIARY,
            null,
            Color.rgb(235, 193, 255)
        )
        put(
            "",
            ButtonRole.TERTIARY,
            null,
            Color.rgb(235, 193, 255)
        )
        putValue("", 1.1f)
        putValue("", 55)
        // DisplayMode-scoped values sit beside plain ones, such as 59 for STANDARD right after a
        // plain 55.
        put("", DisplayMode.STANDARD, 59)
        putValue("", 35)
        put("", DisplayMode.STANDARD, 33)
        putValue("", 0)
        putValue("", 5)
        putValue("", 0)
        put("", DisplayMode.LARGE, 5)
        put("", DisplayMode.STANDARD, 5)
        putValue("", 18)
        putValue("", 46)
        put("", DisplayMode.STANDARD, 47)
        putValue("", 24)
        put("", DisplayMode.STANDARD, 26)
        putValue("", 4)
        putValue("", 0)
        put("", DisplayMode.LARGE, 4)
        put("", DisplayMode.STANDARD, 4)
        putValue("", 12)
        put("", DisplayMode.STANDARD, 11)
        // The fill is the SECONDARY button color (198, 216, 175) at alpha 210 of 255, about 82%
        // opaque. The text color is derived from it, so changing the fill changes both.
        val digitKeyFillColor = Color.argb(210, 198, 216, 175)
        val digitKeyTextColor = DensityScaler.darkenColor(digitKeyFillColor)
        putValue("", digitKeyFillColor)
        put("", null, ColorRole.SECONDARY, digitKeyTextColor)
        putValue("", 18)
        putValue("", 12)
        // QUATERNARY buttons take the base color and the digit-key fill, then the base color and
        // the darkened text color under ColorRole.SECONDARY.
        put("", ButtonRole.QUATERNARY, null, Color.rgb(12, 57, 99))
        put("", ButtonRole.QUATERNARY, null, digitKeyFillColor)
        put("", ButtonRole.QUATERNARY, ColorRole.SECONDARY, Color.rgb(12, 57, 99))
        put("", ButtonRole.QUATERNARY, ColorRole.SECONDARY, digitKeyTextColor)
        putValue("", digitKeyFillColor)
        putValue("", 7)
        putValue("", 5)
        putValue("", 0)
        putValue("", Color.argb(130, 0, 0, 0))
        putValue("", Color.argb(130, 0, 0, 0))
        putValue("", ColorPalette.minSize)
        putValue("", ColorPalette.maxSize)
        putValue("", Color.rgb(240, 255, 191))
        putValue("", Color.rgb(0, 255, 0))
        putValue("", Color.rgb(255, 0, 0))
        putValue("", Color.rgb(240, 255, 191))
        putValue("", Color.rgb(166, 175, 137))
        putValue("", Color.rgb(132, 162, 151))
        putValue("", Color.rgb(166, 175, 137))
        putValue("", Color.argb(128, 240, 255, 191))
        putValue("", 0)
        putValue("", Color.argb(160, 240, 255, 191))
        putValue("", 0)
        putValue("", Color.rgb(0, 0, 128))
    }

    /**
     * Keys the view by its width alone, which is the only view property processBitmap reads; a
     * null view throws at !!.
     */
    override fun getViewKey(view: View?): Any? {
        return view!!.width
    }

    /**
     * A width of 0, as before layout, returns null instead of calling createScaledBitmap, which
     * rejects a zero size. Otherwise only the width changes: a 40x120 bitmap in a 300-pixel-wide
     * view becomes 300x120, with filtering on.
     */
    override fun processBitmap(view: View?, bitmap: Bitmap?): Bitmap? {
        val divWidth = view!!.width
        // Stretch the bitmap horizontally to the view's width
        return if (divWidth == 0) {
            null
        } else Bitmap.createScaledBitmap(bitmap!!, divWidth, bitmap.height, true)
    }
}
