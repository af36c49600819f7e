/*
 * Turns BigDecimal values into GraphLabelInfo labels, measures them with a main paint and an
 * exponent paint, and draws them. measureItem calls formatItem and then adds heights, baseline and
 * widths. drawMeasuredText consumes that info together with maxWidth and significandBlockWidth. In
 * pi mode a value becomes a multiple of getHalfPi and may get a denominator drawn under a bar.
 * Outside pi mode, very large or very small magnitudes are split into significand and exponent.
 */
package android.core

import android.graphics.Canvas
import android.graphics.Paint
import java.math.BigDecimal
import java.math.MathContext

/** Formatuje, meri a kresli ciselne popisky. */
class MathTextRenderer {

    // Sdili matematicky kontext z GestureCanvasView.

    val mathContext: MathContext
        get() = GestureCanvasView.getMathContext()

    // Naformatuje popisek a zmeri jeho rozmery.

    fun measureItem(arithmetic: Arithmetic, xVal: BigDecimal, xPaint: Paint, ePaint: Paint, applyPi: Boolean, yVal: BigDecimal): GraphLabelInfo {
        val info = formatItem(arithmetic, xVal, applyPi)
        // With ascent −30 and descent 8 the line height is 38, so a fraction label gets 2.2 × 38 =
        // 83.6 to hold numerator, bar and denominator.
        val baseLineHeight = -xPaint.ascent() + xPaint.descent()
        if (applyPi && info.denominator != null) {
            info.height = 2.2f * baseLineHeight
        } else {
            info.height = baseLineHeight
        }
        info.baselineShift = -xPaint.ascent()
        // A pi label without a denominator, when yVal is below smallThreshold, has its baseline
        // lowered by half of (line height + 0.1), which is 19.05 for a line of 38.
        if (applyPi && info.denominator == null && yVal.compareTo(Arithmetic.getUtil().smallThreshold()) < 0) {
            info.baselineShift += (baseLineHeight + 0.1f) / 2
        }
        // The sign is measured apart from the digits because formatItem stores only the magnitude.
        if (info.isNegative) {
            info.negativeWidth = xPaint.measureText("")
        }
        info.significandWidth = xPaint.measureText(info.significand)
        val exp = info.exponent
        if (exp != null) {
            info.exponentPrefixWidth = ePaint.measureText("")
            info.exponentWidth = ePaint.measureText(exp)
        }
        val denom = info.denominator
        if (denom != null) {
            info.denominatorWidth = xPaint.measureText(denom)
        }
        return info
    }

    /**
     * Naformatuje hodnotu do popisku: mantisa s exponentem, nebo prosty text,
     * pripadne se jmenovatelem.
     */
    fun formatItem(arithmetic: Arithmetic, xVal: BigDecimal, applyPi: Boolean): GraphLabelInfo {
        val info = GraphLabelInfo()
        var xVal = xVal
        // In pi mode the value is first divided by getHalfPi, and the result is then rounded at 12
        // places in both modes.
        xVal = arithmetic.roundScaled(if (applyPi) arithmetic.divideValues(xVal, Arithmetic.getUtil().getHalfPi()) else xVal, 12)
        // A non-integral multiple is split by splitScaled; its numerator becomes the value, and
        // its denominator is kept as plain text.
        if (applyPi && !Arithmetic.getUtil().isIntegral(xVal)) {
            val yval = arithmetic.splitScaled(xVal, false)
            xVal = yval.numerator
            info.denominator = toPlainText(yval.denominator)
        }
        if (xVal.compareTo(BigDecimal.ZERO) < 0) {
            info.isNegative = true
            xVal = xVal.negate()
        }
        // Scientific form applies outside pi mode only. If getDecimalExponent returns 6 for
        // 2500000, moving the point left by 6 and stripping zeros gives significand 2.5 and
        // exponent 6.
        if (!applyPi && needsScientific(xVal)) {
            val eExp = arithmetic.getDecimalExponent(xVal)
            xVal = xVal.movePointLeft(eExp)
            xVal = xVal.stripTrailingZeros()
            info.significand = xVal.toString()
            info.exponent = eExp.toString()
        } else {
            info.significand = toPlainText(xVal)
            // In pi mode the text is replaced when the magnitude equals getYBound or one, and
            // extended for any other non-zero magnitude; zero keeps its plain text.
            if (applyPi) {
                if (xVal.compareTo(Arithmetic.getUtil().getYBound()) == 0) {
                    info.significand = StringDecoder.decodeString("")
                } else if (xVal.compareTo(BigDecimal.ONE) == 0) {
                    info.significand = ""
                } else if (xVal.compareTo(BigDecimal.ZERO) != 0) {
                    info.significand += ""
                }
            }
        }
        return info
    }

    /** Spocita rozmer zobrazitelnych navesti. */

    fun lineHeight(xPaint: Paint, applyPi: Boolean, yVal: BigDecimal): Float {
        // The same condition measureItem uses to lower the baseline doubles the line height here,
        // after adding 0.1.
        val baseLineHeight = -xPaint.ascent() + xPaint.descent()
        return if (applyPi && yVal.compareTo(Arithmetic.getUtil().smallThreshold()) < 0) (baseLineHeight + 0.1f) * 2 else baseLineHeight
    }

    /** Prevede hodnotu na text bez exponentu. */

    fun toPlainText(value: BigDecimal): String {
        // toPlainString never emits an exponent, and the formatter then trims trailing zeros.
        val csn = value.toPlainString()
        return DecimalFormatter.getInstance().stripTrailingZeros(csn, -1)
    }

    /** Zda hodnota vyzaduje zapis s exponentem. */

    fun needsScientific(value: BigDecimal): Boolean {
        // Zero never needs an exponent. Only a magnitude at or above getMegaUnit, or a non-zero
        // magnitude below getMicroUnit, does.
        val absolute = value.abs()
        val smallSciNotation = (absolute.signum() != 0
                && absolute.compareTo(MathSymbols.getMicroUnit()) < 0)
        val largeSciNotation = absolute.compareTo(MathSymbols.getMegaUnit()) >= 0
        return largeSciNotation || smallSciNotation
    }

    /** Vykresli zmereny popisek. */

    fun drawMeasuredText(canvas: Canvas, x: Float, y: Float, xPaint: Paint, ePaint: Paint,
                         info: GraphLabelInfo) {
        var x = x
        // The gap is a tenth of the line height. When a denominator is present, the sign is
        // lowered by half a line plus this gap.
        val smallGap = (-xPaint.ascent() + xPaint.descent()) * 0.1f
        if (info.isNegative) {
            canvas.drawText("", x,
                if (info.denominator == null) y
                else (-xPaint.ascent() + xPaint.descent()) / 2 + y + smallGap, xPaint)
            x += info.negativeWidth
        }
        val itemWidth = info.maxWidth
        // The significand is centred inside maxWidth when it is narrower; otherwise it starts at
        // x.
        val centerOffset = if (info.significandBlockWidth < itemWidth)
            x + (itemWidth - info.significandBlockWidth) / 2 else x
        canvas.drawText(info.significand, centerOffset, y, xPaint)
        val exp = info.exponent
        if (exp != null) {
            val shift = info.significandWidth
            canvas.drawText("", centerOffset + shift, y, ePaint)
            val shiftExp = centerOffset + shift + info.exponentPrefixWidth
            // The exponent baseline is raised by 35% of the exponent paint's line height.
            val baselineExp = y - 0.35f * (-ePaint.ascent() + ePaint.descent())
            canvas.drawText(exp, shiftExp, baselineExp, ePaint)
        }
        val denom = info.denominator
        if (denom != null) {
            // The fraction bar is 5% of the line height thick and spans the full maxWidth, with
            // the denominator centred beneath it.
            xPaint.strokeWidth = 0.05f * (-xPaint.ascent() + xPaint.descent())
            val lineY = y + ePaint.descent() + smallGap
            canvas.drawLine(x, lineY, x + itemWidth, lineY, xPaint)
            val baselineDenom = lineY + smallGap + -xPaint.ascent()
            val startX = if (info.denominatorWidth < itemWidth)
                x + (itemWidth - info.denominatorWidth) / 2 else x
            canvas.drawText(denom, startX, baselineDenom, xPaint)
        }
    }
}
