/*
 * Defines a theme on a pure-black background. The superclass constructor receives a drawable,
 * Color.BLACK and two flags, and the init block fills the theme's value table through putValue and
 * put before anything is drawn. Entries written with put also carry a ButtonRole, a ColorRole, a
 * Boolean or a DisplayMode, so they can sit beside the plain putValue entries as qualified
 * variants. drawHeader later reads two of these stored values back, through getInt and getInteger,
 * to draw one separator line along the bottom of the panel.
 */
package android.core

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint

import cz.syredex.R

class AmoledTheme : ShapeRenderer(
    "",
    RenderStyle.xorString(""),
    XorCodec.decode(""),
    R.drawable.theme_amoled_image,
    Color.BLACK,
    true,
    false
) {

    companion object {}

    init {
        // Runs first, so every entry below is written after whatever defaults it sets.
        initDefaults()

        val black: Int = Color.BLACK
        val white: Int = Color.WHITE

        putValue("", 4)
        putValue("", black)
        putValue("", black)
        putValue("", Color.rgb(24, 24, 24))
        putValue("", 5)
        putValue("", 1)
        putValue("", 1)

        val gray64: Int = Color.rgb(64, 64, 64)
        val gray128: Int = Color.rgb(128, 128, 128)

        putValue("", white)
        putValue("", black)

        // In these role-qualified colours the button role is left null, and the third argument
        // picks the normal, selected or pressed ColorRole variant.
        val normal = ColorRole.NORMAL
        put("", null, normal, white)
        val selected = ColorRole.SELECTED
        put("", null, selected, white)
        put("", null, selected, gray64)
        val pressed = ColorRole.PRESSED
        put("", null, pressed, gray128)

        val keyGray: Int = Color.rgb(64, 64, 64)
        putValue("", keyGray)
        putValue("", keyGray)
        putValue("", 0)
        putValue("", 0)

        val flagGray: Int = Color.rgb(64, 64, 64)
        // This group uses the put overload that takes a Boolean (false here) in place of a
        // ButtonRole, with no ColorRole.
        put("", false, null, white)
        put("", false, null, flagGray)
        put("", false, null, flagGray)

        val gray70: Int = Color.rgb(70, 70, 70)
        val gray80: Int = Color.rgb(80, 80, 80)
        put("", null, normal, white)
        put("", null, normal, gray80)
        put("", null, normal, gray70)
        put("", null, normal, Color.rgb(96, 96, 96))
        put("", null, normal, gray70)
        put("", null, normal, keyGray)
        put("", null, normal, 0)

        val red: Int = Color.rgb(255, 71, 71)
        // The alert, accent, info and special entries give a ButtonRole and leave the ColorRole
        // null.
        val alert = ButtonRole.ALERT
        put("", alert, null, red)
        put("", alert, null, red)
        put("", alert, null, red)

        val green: Int = Color.rgb(166, 191, 151)
        val accent = ButtonRole.ACCENT
        put("", accent, null, green)
        put("", accent, null, green)
        put("", accent, null, green)

        put("", ButtonRole.INFO, null, Color.rgb(182, 182, 255))

        val violet: Int = Color.rgb(196, 167, 209)
        val special = ButtonRole.SPECIAL
        put("", special, null, violet)
        put("", special, null, violet)

        // Numeric entries follow. A put with DisplayMode.LARGE or DisplayMode.COMPACT stores a
        // variant for that mode next to the plain putValue values.
        putValue("", 1.0f)
        putValue("", 55)
        val large = DisplayMode.LARGE
        put("", large, 59)
        putValue("", 36)
        put("", large, 33)
        putValue("", 3)
        putValue("", 5)
        putValue("", 0)
        val compact = DisplayMode.COMPACT
        put("", compact, 5)
        put("", large, 5)
        putValue("", 20)
        putValue("", 46)
        put("", large, 47)
        putValue("", 25)
        put("", large, 26)
        putValue("", 4)
        putValue("", 0)
        put("", compact, 4)
        put("", large, 4)
        putValue("", 14)
        put("", large, 12)

        // The darkened green is derived once here from the accent green, and both pressed entries
        // below use it, so the two pressed shades match.
        val darkGreen = DensityScaler.instance.darkenColor(green)
        putValue("", green)
        put("", null, pressed, darkGreen)
        putValue("", 17)
        putValue("", 11)

        // Highlight entries come in pairs: black and green for the default state, then black and
        // darkened green for the pressed state.
        val highlight = ButtonRole.HIGHLIGHT
        put("", highlight, null, black)
        put("", highlight, null, green)
        put("", highlight, pressed, black)
        put("", highlight, pressed, darkGreen)

        putValue("", Color.rgb(220, 220, 220))
        putValue("", 7)
        putValue("", 5)
        putValue("", 3)
        putValue("", 6)
        putValue("", black)
        putValue("", black)

        // minSize and maxSize come from ColorPalette's companion rather than being fixed in this
        // theme.
        val rendererDefaults = ColorPalette.Companion
        putValue("", rendererDefaults.minSize)
        putValue("", rendererDefaults.maxSize)
        putValue("", white)
        putValue("", Color.rgb(147, 180, 255))
        putValue("", Color.rgb(148, 148, 148))
        putValue("", Color.rgb(255, 71, 71))
        putValue("", white)
        putValue("", Color.rgb(168, 168, 168))
        putValue("", Color.rgb(128, 128, 128))
        putValue("", Color.rgb(192, 192, 192))
        putValue("", 0)
        putValue("", Color.rgb(160, 160, 160))
        putValue("", 0)
        putValue("", Color.rgb(0, 0, 128))
    }

    /**
     * Draws a horizontal line across the full panel width. The stroke width is an integer theme
     * value times getFontScale(), and the line is centred at h - lineWidth / 2 so the whole stroke
     * stays inside the panel. For example, a value of 2 at scale 1.5 gives a width of 3 drawn at y
     * = h - 1.5. A null panel, or a null result from getInteger, throws at the !!.
     */
    override fun drawHeader(canvas: Canvas, panel: DisplayPanelView?) {
        val w = panel!!.width
        val h = panel.height

        val lineWidth: Float = getInt("") * getFontScale()

        val paint: Paint = Paint()
        val lineColor: Int = getInteger("")!!
        paint.color = lineColor

        paint.strokeWidth = lineWidth
        val y: Float = h - lineWidth / 2
        canvas.drawLine(0f, y, w.toFloat(), y, paint)
    }
}
