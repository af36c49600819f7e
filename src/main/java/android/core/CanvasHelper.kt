/*
 * Recognises and splits small angle-bracket tags such as "<name:value>", turns parenthesised comma
 * lists into a TextBuilder, and draws rounded borders on a Canvas. Bitmaps are found by resource
 * name, decoded once and kept in the map held in RichTextLayout.sharedCache. The tag helpers
 * expect text that isTagged accepts, since they read from position 1 up to the first ':' or '>'.
 */
package android.core

import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import java.util.HashMap

object CanvasHelper {
    /**
     * True only for a single tag: "<b>" or "<color:red>" pass, while "<b>x" and "<a><b>" fail,
     * because no second '<' may follow and the first '>' must be the last character.
     */
    fun isTagged(cs: String): Boolean {
        if (cs.isEmpty()) return false
        if (cs[0] != '<') return false
        if (cs.indexOf('<', 1) != -1) return false
        return cs.indexOf('>', 0) == cs.length - 1
    }

    fun clearCache() {
        val cache = RichTextLayout.getCache()
        cache?.clear()
    }

    fun parseArgs(cs: String): TextBuilder {
        var i = 0
        var limit = cs.length
        // A leading '(' is skipped and the last character is dropped as its closing bracket; an
        // empty string fails here on cs[0].
        if (cs[0] == '(') {
            i++
            limit--
        }
        var index = 0
        val builder = TextBuilder()
        while (i < limit) {
            // Each comma moves on to the next field, so an empty field leaves its slot unset:
            // "(12,,3)" gives digits "12", no fraction and decimalPosition 3.
            if (cs[i] == ',') {
                index++
                i++
            } else {
                i++
                val idx = cs.indexOf(',', i)
                val fin = if (idx == -1) limit else idx
                val part = cs.substring(i - 1, fin)
                when (index) {
                    0 -> builder.digits = StringBuilder(part)
                    1 -> builder.fraction = StringBuilder(part)
                    // A third field that is not an integer makes toInt throw
                    // NumberFormatException.
                    2 -> builder.decimalPosition = part.toInt()
                    // the fourth field is skipped
                    3 -> {}
                    4 -> builder.numberType = Dimension.valueOf(part)
                    else -> Assert.fail("" + cs)
                }
                index++
                i = fin + 1
            }
        }
        if (builder.numberType == null) {
            builder.numberType = Dimension.DEFAULT
        }
        return builder
    }

    /**
     * "<color:red>" gives "color" and "<b>" gives "b".
     */
    fun tagName(cs: String): String {
        var idx = cs.indexOf(':')
        if (idx == -1) {
            idx = cs.indexOf('>')
        }
        return cs.substring(1, idx)
    }

    /**
     * Each channel is the alpha-weighted sum of both colours divided by the summed alphas, and
     * alpha is that sum, capped at 255, so swapping the arguments changes nothing. Red at alpha 20
     * with opaque white gives a sum of about 1.078 and argb(255,255,236,236). If both alphas are
     * 0, the NaN channels become 0.
     */
    fun blendColors(fg: Int, bg: Int): Int {
        val fa = Color.alpha(bg) / 255.0
        val fr = (Color.red(bg) * fa) / 255.0
        val fg2 = (Color.green(bg) * fa) / 255.0
        val fb = (Color.blue(bg) * fa) / 255.0
        val ba = Color.alpha(fg) / 255.0
        val br = (Color.red(fg) * ba) / 255.0
        val bg2 = (Color.green(fg) * ba) / 255.0
        val bb = (Color.blue(fg) * ba) / 255.0
        val mult = fa + ba
        val r = ((fr + br) * 255.0 / mult)
        val g = ((fg2 + bg2) * 255.0 / mult)
        val b = ((fb + bb) * 255.0 / mult)
        val a = mult * 255.0
        return Color.argb(Math.min(a.toInt(), 255), Math.min(r.toInt(), 255), Math.min(g.toInt(), 255), Math.min(b.toInt(), 255))
    }

    fun drawRoundedBorder(cv: Canvas, region: RectF, border: Float, stroke: Float, color: Int, blend: Boolean, bgColor: Int = 0) {
        val pn = Paint()
        pn.strokeWidth = stroke
        pn.setColor(color)
        pn.style = Paint.Style.STROKE
        pn.isAntiAlias = true

        // The faint fill, the stroke colour at alpha 20 mixed into bgColor, is drawn before the
        // stroke so that the border sits on top; border is the corner radius on both axes.
        if (blend) {
            val bgPaint = Paint(pn)
            bgPaint.setColor(blendColors(Color.argb(20, Color.red(color), Color.green(color), Color.blue(color)), bgColor))
            bgPaint.style = Paint.Style.FILL
            cv.drawRoundRect(region, border, border, bgPaint)
        }

        cv.drawRoundRect(region, border, border, pn)
    }

    fun loadBitmap(name: String): Bitmap? {
        val scaler = DensityScaler.instance
        // The app package is tried first, and a name found only among system resources is decoded
        // from Resources.getSystem(); 0 from both lookups means null.
        var id = scaler.getResourceIdInPackage(name)
        var isSys = false
        if (id == 0) {
            id = scaler.getResourceIdByName(name)
            isSys = true
            if (id == 0) return null
        }

        var cache = RichTextLayout.sharedCache
        var bmp: Bitmap? = null
        if (cache == null) {
            cache = HashMap()
            RichTextLayout.sharedCache = cache
        } else {
            bmp = cache[name] as Bitmap?
        }
        // App resources need a non-null calculator activity, and a null decode is also cached, so
        // the next call decodes it again.
        if (bmp == null) {
            bmp = when (isSys) {
                true -> BitmapFactory.decodeResource(Resources.getSystem(), id)
                else -> BitmapFactory.decodeResource(scaler.getCalculatorActivity()!!.getResources(), id)
            }
            cache[name] = bmp
        }
        return bmp
    }

    /**
     * "<color:red>" yields "red"; without a ':' the result is null.
     */
    fun tagValue(cs: String): String? {
        val start = cs.indexOf(':')
        if (start == -1) return null
        val end = cs.indexOf('>')
        return cs.substring(start + 1, end)
    }
}
