/*
 * Defines a theme on ShapeRenderer. It supplies a background image that is fitted to each view,
 * plus a long table of values set at construction. getViewKey keys on view size, which matches
 * processBitmap: the bitmap it produces depends only on the view's width and height and the source
 * image. In init, initDefaults runs first and every putValue and put call follows it, so the
 * overrides are applied on top of the defaults.
 */
package android.core

import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Point
import android.view.View
import cz.syredex.R

class LuxferTheme : ShapeRenderer(
    Section.xorDecode(""),
    MatchFunctionContext.decodeString(""),
    Section.xorDecode(""),
    R.drawable.theme_luxfer_image,
    Color.rgb(168, 178, 121),
    true,
    false
) {
    /**
     * Views of equal width and height produce equal keys. Throws if v is null.
     */
    override fun getViewKey(v: View?): Any? {
        return Point(v!!.width, v.height)
    }

    /**
     * Returns null for a zero-sized view. Otherwise it scales bmp to the view's height and widens
     * it to at least the view's width, which can stretch the aspect ratio. It then copies the
     * rightmost w by h pixels. Example: a 400x200 image in a 300x100 view gives 200, widened to
     * 300x100, with the crop starting at column 0; in a 100x100 view it scales to 200x100 and the
     * crop starts at column 100.
     */
    override fun processBitmap(v: View?, bmp: Bitmap?): Bitmap? {
        val w = v!!.width
        val h = v.height
        if (w == 0 || h == 0) return null

        // Scale to the view's height, keeping it at least as wide as the view
        val scaledW = Math.max(bmp!!.width * h / bmp.height, w)
        val scaledH = h
        val scaled = Bitmap.createScaledBitmap(bmp, scaledW, scaledH, true)

        // Keep the right-hand part that fits the view
        val cropW = w
        val cropH = h
        val pixels = IntArray(cropW * cropH)
        // Reads each row starting at column scaledW - cropW, which is never negative because
        // scaledW is at least cropW.
        scaled.getPixels(pixels, 0, cropW, scaledW - cropW, 0, cropW, cropH)
        // Uses ARGB_8888 when the scaled bitmap reports no config.
        return Bitmap.createBitmap(pixels, 0, cropW, cropW, cropH, scaled.config ?: Bitmap.Config.ARGB_8888)
    }

    init {
        // Must run before the overrides below, or those values would be replaced by the defaults.
        initDefaults()

        // Override core values
        putValue("", 4)
        putValue("", Color.rgb(247, 246, 239))
        putValue("", Color.rgb(168, 178, 121))
        putValue("", Color.argb(90, 196, 196, 196))
        putValue("", R.drawable.theme_luxfer_background)
        putValue("", 1)
        putValue("", 1)
        putValue("", 0)
        putValue("", 0)

        // main is black and is reused for the value and the two role entries that follow.
        val main = Color.BLACK
        putValue("", main)
        put("", null, ColorRole.dark, main)
        put("", null, ColorRole.muted, main)
        put("", null, ColorRole.muted, Color.argb(60, 128, 128, 128))
        put("", null, ColorRole.glow, Color.argb(120, 128, 128, 128))
        putValue("", 0)
        putValue("", 0)
        putValue("", 0)
        putValue("", 0)
        // faded is a mostly transparent gray, shared by the two dark-role entries that follow.
        val faded = Color.argb(40, 128, 128, 128)
        put("", null, ColorRole.dark, faded)
        put("", null, ColorRole.dark, faded)
        put("", null, ColorRole.dark, 0)
        put("", null, ColorRole.dark, 0)
        put("", null, ColorRole.dark, 0)
        put("", null, ColorRole.dark, 0)

        // These four entries are keyed by ColorKind with no role; the two ACCENT entries use the
        // same color.
        put("", ColorKind.PRIMARY, null, Color.rgb(196, 0, 0))
        put("", ColorKind.SECONDARY, null, Color.rgb(0, 0, 128))
        put("", ColorKind.ACCENT, null, Color.rgb(71, 48, 130))
        put("", ColorKind.ACCENT, null, Color.rgb(71, 48, 130))

        putValue("", 0.3f)
        putValue("", 60)
        // The DisplayMode entries set COMPACT or STANDARD values next to the plain values around
        // them.
        put("", DisplayMode.STANDARD, 59)
        putValue("", 30)
        put("", DisplayMode.COMPACT, 35)
        put("", DisplayMode.STANDARD, 33)
        putValue("", 0)
        putValue("", 0)
        putValue("", 9)
        put("", DisplayMode.COMPACT, 5)
        put("", DisplayMode.STANDARD, 5)
        putValue("", 20)
        putValue("", 50)
        put("", DisplayMode.STANDARD, 47)
        putValue("", 20)
        put("", DisplayMode.COMPACT, 24)
        put("", DisplayMode.STANDARD, 26)
        putValue("", 0)
        putValue("", 8)
        put("", DisplayMode.COMPACT, 4)
        put("", DisplayMode.STANDARD, 4)
        putValue("", 14)
        put("", DisplayMode.STANDARD, 11)

        putValue("", Color.rgb(96, 96, 96))
        put("", null, ColorRole.glow, Color.argb(120, 128, 128, 128))
        putValue("", 14)
        putValue("", 10)
        putValue("", Color.rgb(96, 96, 96))
        putValue("", 7)
        putValue("", 5)

        // gray feeds two entries just below, and green is used in the palette block that follows.
        val gray = Color.argb(60, 128, 128, 128)
        val green = Color.rgb(181, 212, 101)
        putValue("", 0)
        putValue("", gray)
        putValue("", gray)

        // The palette size and step are read from ColorPalette rather than fixed here.
        putValue("", ColorPalette.defaultSize)
        putValue("", ColorPalette.stepSize)
        putValue("", Color.BLACK)
        putValue("", Color.rgb(102, 130, 255))
        putValue("", Color.rgb(255, 0, 0))
        putValue("", Color.BLACK)
        putValue("", Color.rgb(128, 128, 128))
        putValue("", Color.rgb(164, 164, 164))
        putValue("", green)
        putValue("", Color.rgb(148, 148, 148))
        putValue("", Color.rgb(128, 128, 128))
        putValue("", 0)
        putValue("", Color.rgb(96, 96, 96))
        putValue("", 0)
        putValue("", Color.rgb(0, 0, 128))
    }
}
