/*
 * Sets up a theme renderer and draws its header panel. The constructor passes a drawable resource,
 * a base grey and two true flags to ShapeRenderer. The init block stores the theme's colors and
 * sizes through putValue and the put overloads, some qualified by a ColorRole, a ChromeMode or a
 * DisplayMode. drawHeader later reads stored numbers back with getInt and getInteger and paints a
 * diagonally graded rounded rectangle, a graded frame, then the gradient again inset by the frame
 * width. Several colors are derived from a base color through DensityScaler rather than written
 * out.
 */
package android.core

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Shader

import cz.syredex.R

class GradientRoundDrawable :
    ShapeRenderer(
        "",
        DecodeText.decodeXor(""),
        DecodeText3.decode(""),
        R.drawable.theme_shades_image,
        Color.rgb(82, 85, 91),
        true,
        true
    ) {
    /**
     * initDefaults is called before any put, so every entry below is stored after the base
     * defaults are set up.
     */
    init {
        initDefaults()

        putValue("", 4)
        putValue("", Color.rgb(82, 85, 91))
        putValue("", Color.rgb(82, 85, 91))
        putValue("", Color.rgb(103, 107, 114))
        putValue("", 1)
        putValue("", 1)
        // The light button color is computed from buttonColor, so editing that one value changes
        // both entries.
        val buttonColor = Color.rgb(27, 31, 36)
        val buttonLightColor = DensityScaler.instance.shadeColor(buttonColor, 1)
        putValue("", -1)
        putValue("", buttonLightColor)
        putValue("", buttonColor)
        // These entries take a ColorRole and no flag; MAIN is given -1, which as an ARGB int is
        // opaque white.
        put("", null, ColorRole.MAIN, -1)
        put("", null, ColorRole.SELECTED, Color.rgb(65, 66, 62))
        put("", null, ColorRole.SELECTED, Color.rgb(199, 220, 156))
        put("", null, ColorRole.SECONDARY, Color.rgb(128, 128, 128))

        val messageViewBackground = Color.rgb(20, 20, 20)
        val secondaryTextColor = Color.rgb(23, 23, 23)
        putValue("", messageViewBackground)
        putValue("", messageViewBackground)
        putValue("", Color.rgb(128, 128, 128))
        putValue(
            "",
            secondaryTextColor
        )
        // This group passes false as the flag and no role; its last two entries are a tint and a
        // shade of the two greys above them.
        put("", false, null, Color.rgb(36, 32, 38))
        put("", false, null, Color.rgb(194, 194, 194))
        put("", false, null, Color.rgb(182, 181, 178))
        put("", false, null, DensityScaler.instance.tintColor(Color.rgb(194, 194, 194), 4))
        put("", false, null, DensityScaler.instance.shadeColor(Color.rgb(182, 181, 178), 2))

        put("", null, ColorRole.MAIN, Color.rgb(36, 32, 38))
        put("", null, ColorRole.MAIN, Color.rgb(230, 230, 230))
        put("", null, ColorRole.MAIN, Color.rgb(240, 240, 240))
        put("", null, ColorRole.MAIN, Color.rgb(20, 20, 20))
        put("", null, ColorRole.MAIN, Color.rgb(20, 20, 20))
        put("", null, ColorRole.MAIN, Color.rgb(96, 96, 96))
        put("", null, ColorRole.MAIN, Color.rgb(240, 240, 240))

        val booleanLabelColor = Color.rgb(125, 129, 128)
        val booleanLabelDarkColor = Color.rgb(122, 126, 125)
        // Toggle-mode entries: two nearly equal greys, white, a SECONDARY grey, then a tint and a
        // shade of the two label colors.
        put("", true, ChromeMode.TOGGLE, null, booleanLabelColor)
        put("", true, ChromeMode.TOGGLE, null, booleanLabelDarkColor)
        put("", true, ChromeMode.TOGGLE, null, -1)
        put("", true, ChromeMode.TOGGLE, ColorRole.SECONDARY, Color.rgb(160, 160, 160))
        put("", true, ChromeMode.TOGGLE, null, DensityScaler.instance.tintColor(booleanLabelColor, 1))
        put("", true, ChromeMode.TOGGLE, null, DensityScaler.instance.shadeColor(booleanLabelDarkColor, 2))

        // The red and green groups share one order: a base color, a second color, white, then a
        // tint and a shade computed by DensityScaler.
        val historyColor = Color.rgb(128, 0, 0) //red
        val consoleColor = Color.rgb(110, 0, 0)
        put("", ChromeMode.RED, null, historyColor)
        put("", ChromeMode.RED, null, consoleColor)
        put("", ChromeMode.RED, null, -1)
        put("", ChromeMode.RED, null, DensityScaler.instance.tintColor(historyColor, 2))
        put("", ChromeMode.RED, null, DensityScaler.instance.shadeColor(historyColor, 2))

        // polyColor is not used in the green group; it feeds the secondary and neutral entries
        // further down.
        val polyColor = Color.rgb(198, 216, 175)//greenish
        val mathColor2 = Color.rgb(111, 171, 19)
        val mathColor3 = Color.rgb(110, 167, 0)
        put("", ChromeMode.GREEN, null, mathColor2)
        put("", ChromeMode.GREEN, null, mathColor3)
        put("", ChromeMode.GREEN, null, -1)
        put("", ChromeMode.GREEN, null, DensityScaler.instance.tintColor(mathColor2, 2))
        put("", ChromeMode.GREEN, null, DensityScaler.instance.shadeColor(mathColor3, 2))
        val polyColor2 = Color.rgb(70, 71, 159)
        // Blue gets a single entry and purple two, with no white, tint or shade.
        put("", ChromeMode.BLUE, null, polyColor2)


        val appColor = Color.rgb(110, 71, 127)
        val appColor2 = Color.rgb(196, 167, 209)
        put("", ChromeMode.PURPLE, null, appColor)
        put("", ChromeMode.PURPLE, null, appColor2)

        // Sizes are stored as a default, often followed by a DisplayMode.LARGE or SMALL value, as
        // with 55 by default and 59 for LARGE.
        putValue("", 1.1f)
        putValue("", 55)
        put("", DisplayMode.LARGE, 59)
        putValue("", 35)
        put("", DisplayMode.LARGE, 33)
        putValue("", 6)
        putValue("", 5)
        putValue("", 0)
        put("", DisplayMode.SMALL, 5)
        put("", DisplayMode.LARGE, 5)
        putValue("", 18)
        putValue("", 46)
        put("", DisplayMode.LARGE, 47)
        putValue("", 24)
        put("", DisplayMode.LARGE, 26)
        putValue("", 4)
        putValue("", 0)
        put("", DisplayMode.SMALL, 4)

        put("", DisplayMode.LARGE, 4)
        putValue("", 12)
        put("", DisplayMode.LARGE, 11)

        // secondaryTextColor2 is derived from polyColor, so the SECONDARY entries here and in
        // NEUTRAL mode follow that base color.
        val secondaryTextColor2 = DensityScaler.instance.darkenColor(polyColor)
        putValue("", polyColor)
        put("", null, ColorRole.SECONDARY, secondaryTextColor2)

        putValue("", 18)
        putValue("", 12)
        // NEUTRAL mode stores the base grey and polyColor without a role, then the same grey and
        // the darkened polyColor under SECONDARY.
        put("", ChromeMode.NEUTRAL, null, Color.rgb(82, 85, 91))
        put("", ChromeMode.NEUTRAL, null, polyColor)
        put("", ChromeMode.NEUTRAL, ColorRole.SECONDARY, Color.rgb(82, 85, 91))
        put("", ChromeMode.NEUTRAL, ColorRole.SECONDARY, secondaryTextColor2)

        putValue("", polyColor)
        putValue("", 7)
        putValue("", 5)
        putValue("", 2)


        putValue("", Color.rgb(220, 245, 220))
        putValue("", Color.rgb(200, 225, 200))

        putValue("", ColorPalette.defaultSize)
        putValue("", ColorPalette.stepSize)
        putValue("", Color.BLACK)
        putValue("", Color.rgb(102, 130, 255))
        putValue("", Color.rgb(255, 0, 0))
        putValue("", (Color.BLACK))
        putValue("", Color.rgb(128, 128, 128))
        putValue("", (Color.rgb(196, 196, 196)))
        putValue("", (Color.rgb(148, 148, 148)))
        putValue("", (Color.rgb(160, 160, 160)))
        putValue("", Color.TRANSPARENT)
        putValue("", (Color.rgb(96, 96, 96)))
        putValue("", Color.TRANSPARENT)
        putValue("", Color.rgb(0, 0, 128))
    }

    /**
     * Requires a non-null answerView, and each getInteger lookup below must return a value, since
     * both are dereferenced with !! and throw a NullPointerException otherwise.
     */
    override fun drawHeader(canvas: Canvas, answerView: DisplayPanelView?) {
        val answerViewWidth = answerView!!.width.toFloat()
        val answerViewHeight = answerView.height.toFloat()


        // draw background
        val cornerRadius = getInt("")
        val gradientEnd = getInteger("")!!
        // primary is the frame thickness in pixels: a stored integer scaled by the font scale, so
        // the frame grows with larger text.
        val primary = getInt("") * getFontScale()
        val scroll = createPaint()
        val gradientBegin = getInteger("")!!
        // The gradient runs diagonally from the top-left to the bottom-right corner; null
        // positions spread the two colors evenly, and CLAMP holds the end colors past that line.
        val gradient = LinearGradient(
            0f, 0f, answerViewWidth, answerViewHeight,
            intArrayOf(gradientBegin, gradientEnd), null, Shader.TileMode.CLAMP
        )

        scroll.shader = gradient

        canvas.drawRoundRect(RectF(0f, 0f, answerViewWidth, answerViewHeight), cornerRadius.toFloat(), cornerRadius.toFloat(), scroll)

        Paint().color = gradientEnd

        //draw border
        val borderColor = getInteger("")!!
        // Both frame colors are derived from the single stored border color.
        val borderLight = DensityScaler.instance.darkenColor(borderColor)
        val borderDark = DensityScaler.instance.avoidBlackColor(borderColor)
        drawGradientFrame(
            canvas,
            borderLight,
            borderDark,
            0f, 0f, answerViewWidth, answerViewHeight, primary,
            cornerRadius.toFloat()
        )

        // Repaints the gradient inside the frame, inset by primary on every side, with the radius
        // cut by the same amount so the inner corners stay concentric; width 300, primary 3 and
        // radius 12 give a rect from 3 to 297 with radius 9.
        canvas.drawRoundRect(
            RectF(
                primary, primary,
                answerViewWidth - primary, answerViewHeight - primary
            ),
            cornerRadius.toFloat() - primary, cornerRadius.toFloat() - primary,
            scroll
        )
    }

    companion object

}
