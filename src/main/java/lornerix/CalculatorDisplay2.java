package lornerix;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;
import android.widget.TextView;

import cz.syredex.CalculatorActivity;

/**
 * Single line display showing a value with optional fraction, exponent and suffix, or an error message.
 */
public class CalculatorDisplay2 extends ScrollableView {

    /**
     * In dark mode these are fresh copies of the theme paints resized to the reference text size;
     * otherwise they are the theme's own paint objects, so the colours set in applyTheme are
     * applied to those.
     */
    private Paint mainPaint, exponentPaint, fractionPaint, errorPaint;
    private boolean keepEmptyExponentSpace, keepIndicatorSpace, keepFractionSpace;
    private NumberText value;
    private String suffix;
    private String errorMessage;
    private float indicatorWidth, exponentWidth, suffixWidth;
    private float contentWidth;
    private Radix nBase;
    private float lineHeight;
    /**
     * All baselines and Y positions are measured from the top of the view in pixels and are
     * rebuilt by setDisplayMetrics.
     */
    private float significandBaseline, numeratorBaseline, denominatorBaseline, exponentBaseline, expressionBaseline;
    private float fractionLineY, fractionBarY;
    private int mediumTextStyle, largeTextStyle;

    /**
     * Set by every setter that changes content except setKeepFractionSpace; drawBackground then
     * remeasures before the content is drawn.
     */
    private boolean dirty;
    private float valueWidth, fractionSpaceWidth, fractionWidth, significandWidth;
    /**
     * X position of the right end of the fraction bar, NaN when no fraction is drawn.
     */
    private float fractionRight;
    /**
     * Ratio between the reference text size and the theme font height.
     */
    private float fontScale;

    public CalculatorDisplay2(Context context, boolean dark) {
        super(context, dark);
        mediumTextStyle = android.R.style.TextAppearance_Medium;
        largeTextStyle = android.R.style.TextAppearance_Large;
        initView();
    }

    private void initView() {
        keepEmptyExponentSpace = true;
        // Dark mode starts without the fraction row, so its line height is only the significand
        // ascent plus spacing.
        keepFractionSpace = !getDark();
        dirty = false;
        nBase = Radix.DEC;
        applyTheme();
    }

    /**
     * Returns whether the current value is large enough to use smaller text style.
     */
    private boolean hasLargeValue() {
        // Both conditions must hold: a mantissa of at least 20 characters and a non-empty exponent
        // switch dark mode to the medium text style.
        return (value != null) && (value.getMantissa().length() >= 20) && (value.getExponent().length() > 0);
    }

    private void applyTheme() {
        StyledNodeBase theme = getTheme();
        ScreenLayout layout = Settings2.getInstance().getLayout();
        int fontColor = theme.getInteger("DISPLAY_FONT_COLOR");
        int errorColor = theme.getInteger("DISPLAY_ERROR_COLOR");

        if (getDark()) {

            /* The main text size is taken from a TextView with a standard text appearance. */
            CalculatorActivity activity = AppHolder.getActivity();
            TextView calculatorTextView = new TextView(activity);
            // hasLargeValue reads the current value, so the dark-mode text size only follows value
            // changes when the theme is reapplied, as onMeasure does.
            calculatorTextView.setTextAppearance(activity, hasLargeValue() ? mediumTextStyle : largeTextStyle);
            float refTextSize = calculatorTextView.getTextSize();

            /* The other sizes are scaled by the same ratio as the main font height. */
            Paint mainFont = theme.getPaintFor("MAIN_DISPLAY_FONT", layout);
            // Font height is ascent plus descent; ascent is negative in Paint metrics, hence the
            // sign flip.
            float mainFontHeight = -mainFont.getFontMetrics().ascent + mainFont.getFontMetrics().descent;
            Paint expFont = theme.getPaintFor("EXP_DISPLAY_FONT", layout);
            float expFontHeight = -expFont.getFontMetrics().ascent + expFont.getFontMetrics().descent;
            Paint fracFont = theme.getPaintFor("FRAC_DISPLAY_FONT", layout);
            float fracFontHeight = -fracFont.getFontMetrics().ascent + fracFont.getFontMetrics().descent;
            Paint errorFont = theme.getPaintFor("ERROR_DISPLAY_FONT", layout);
            float errorFontHeight = -errorFont.getFontMetrics().ascent + errorFont.getFontMetrics().descent;

            /* Compute text size scaling factors */
            fontScale = refTextSize / mainFontHeight;
            float expFontSize = fontScale * expFontHeight;
            float fracFontSize = fontScale * fracFontHeight;
            float errorFontSize = fontScale * errorFontHeight;

            mainPaint = new Paint(mainFont);
            mainPaint.setTextSize(refTextSize);
            exponentPaint = new Paint(expFont);
            exponentPaint.setTextSize(expFontSize);
            fractionPaint = new Paint(fracFont);
            fractionPaint.setTextSize(fracFontSize);
            errorPaint = new Paint(errorFont);
            errorPaint.setTextSize(errorFontSize);

        } else {

            mainPaint = theme.getPaintFor("MAIN_DISPLAY_FONT", layout);
            exponentPaint = theme.getPaintFor("EXP_DISPLAY_FONT", layout);
            fractionPaint = theme.getPaintFor("FRAC_DISPLAY_FONT", layout);
            errorPaint = theme.getPaintFor("ERROR_DISPLAY_FONT", layout);
            // With unscaled theme paints, line strokes drawn with fontScale keep their theme
            // width.
            fontScale = 1f;

        }

        mainPaint.setColor(fontColor);
        exponentPaint.setColor(fontColor);
        fractionPaint.setColor(fontColor);
        errorPaint.setColor(errorColor);
    }

    public Radix getNBase() {
        return nBase;
    }

    public void setNBase(Radix base) {
        this.nBase = base;
        dirty = true;
        invalidate();
    }

    public void setValue(NumberText value) {
        this.value = value;
        dirty = true;
        invalidate();
    }

    public void setKeepEmptyExponentSpace(boolean keep) {
        this.keepEmptyExponentSpace = keep;
        dirty = true;
        invalidate();
    }

    public void setKeepIndicatorSpace(boolean keep) {
        this.keepIndicatorSpace = keep;
        dirty = true;
        invalidate();
    }

    public String getSuffix() {
        return suffix;
    }

    public void setSuffix(String suffix) {
        this.suffix = suffix;
        dirty = true;
        invalidate();
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String error) {
        this.errorMessage = error;
        dirty = true;
        invalidate();
    }

    /**
     * Sets whether vertical space is reserved for the fraction part of the value.
     */
    public void setKeepFractionSpace(boolean keep) {
        // No redraw is requested here; the new setting takes effect at the next measure or metrics
        // update.
        this.keepFractionSpace = keep;
    }

    private float getMeasureRatio() {
        return AppHolder.getScale();
    }

    @Override
    protected float getHorizontalPadding() {
        return getDark() ? AppHolder.dpToPx(8.0F) : 0;
    }

    @Override
    protected float getLineContentsWidth() {
        return contentWidth;
    }

    @Override
    protected float getPointerWidth() {
        // The pointer width is 40% of the main font ascent, so it scales with the text size.
        return -mainPaint.ascent() * 0.4f;
    }

    @Override
    protected float getExpressionBaseline() {
        return expressionBaseline;
    }

    /**
     * Returns the width available for display content (measured width - padding).
     */
    private float getAvailableWidth() {
        // Padding is removed on both sides; it is zero outside dark mode.
        return getMeasuredWidth() - 2 * getHorizontalPadding();
    }

    /**
     * Returns the width available for displaying the value itself (available width - fractional
     * part, exponent and suffix).
     */
    private float getValueAvailableWidth() {
        // fractionWidth, exponentWidth and suffixWidth are the values stored by the last
        // setDisplayMetrics, so this is only current after that has run.
        return getAvailableWidth()
                - fractionWidth - exponentWidth - getSuffixPaddingLeft() - suffixWidth;
    }

    private float measureText(String text) {
        return mainPaint.measureText(text);
    }

    public float getSignificandBase() {
        return significandBaseline;
    }

    /**
     * Shortens the string and appends an ellipsis so that it fits the width available for the value.
     */
    private String fitToWidth(String value) {
        float availableWidth = getValueAvailableWidth();
        if (measureText(value) <= availableWidth) {
            return value;
        }
        // Characters are removed from the end until the text plus "..." fits; if nothing fits, the
        // result is just "...".
        while (value.length() > 0
                && measureText(value + "...") > availableWidth) {
            value = value.substring(0, value.length() - 1);
        }
        value += "...";
        return value;
    }

    /**
     * Returns width of the fraction bar of the current value.
     */
    private float getFractionWidth() {
        String num = value.getNumerator().toString(), den = value.getDenominator().toString();
        // The bar spans the wider of numerator and denominator; two empty strings give zero, which
        // later means no fraction.
        return Math.max((num != null) ? fractionPaint.measureText(num) : 0, (den != null) ? fractionPaint.measureText(den) : 0);
    }

    /**
     * Returns the width of the space before the fraction.
     */
    private float getFractionSpaceWidth() {
        return mainPaint.measureText(" ");
    }

    /**
     * Returns X position of 'right' point of the fraction bar after draw
     */
    public float getFractionRight() {
        return fractionRight;
    }

    /**
     * Set X position of 'right' point of the fraction bar, notify parent about the change
     */
    private void setFractionRight(float fractionRight) {
        // The parent is invalidated only on a real change, so repeated draws with the same
        // position do not trigger extra redraws. NaN never equals itself, so setting NaN always
        // counts as a change.
        if (this.fractionRight != fractionRight) {
            this.fractionRight = fractionRight;
            View parent = (View) getParent();
            parent.invalidate();
        }
    }

    /**
     * Returns width of the suffix part of the current value.
     */
    private float getSuffixWidth() {
        if (suffix != null) {
            // The width comes from the default theme's font family, while drawValue uses the
            // current theme's, so both must name the same family for the suffix to fit.
            String fontFamily = ThemeRegistry.getDefaultTheme().getString("DISPLAY_FONT_FAMILY");
            int textSize = (int) mainPaint.getTextSize();

            TextLayout layout = new TextLayout(suffix, fontFamily, fontFamily, fontFamily, textSize, 0, null, 0);
            return layout.measureWidth();
        }
        return 0;
    }

    /**
     * Returns left padding of the suffix part of the current value.
     */
    private float getSuffixPaddingLeft() {
        return getHorizontalPadding();
    }

    /**
     * Returns the width of the exponential suffix of the current value.
     */
    public float getExponentWidth() {
        // Exponent space is reserved only in decimal, and even for an empty exponent when
        // keepEmptyExponentSpace is set, so the value does not move when an exponent appears.
        if (nBase == Radix.DEC && (value.getExponent().length() > 0 || keepEmptyExponentSpace)) {

            /* The widest exponent is estimated from a row of zeros with group separators inserted. */
            StringBuffer buff = new StringBuffer(Messages.repeatChar('0', Settings2.getInstance().getExponentDigits(Radix.DEC)));
            NumberFormatter.getInstance().insertGroupSeparators(buff, (NumberText) null);
            // The template includes a minus sign so that negative exponents fit the reserved width
            // as well.
            String templateString = " \u00d7 10 -" + buff;
            return exponentPaint.measureText(templateString);
        }
        return 0;
    }

    /**
     * Returns space needed for the power indicator.
     */
    private float getIndicatorSpace() {
        if (getDark()) {
            /* no indicator space in this mode */
            return 0;
        }
        // Casts the parent to CalculatorDisplay, so outside dark mode this view must be placed
        // inside one.
        return 2.f * getMeasureRatio() + ((CalculatorDisplay) getParent()).getIndicatorSize(Value.ADDITION).x;
    }

    /**
     * Returns the height of the display line.
     */
    public float getLineHeight() {
        return lineHeight;
    }

    public void setDisplayMetrics(boolean reapply) {
        StyledNodeBase theme = getTheme();

        // lineHeight accumulates from the top: space above, then the taller of fraction and
        // significand, then space below.
        lineHeight = 0;

        if (reapply) {
            applyTheme();
        }
        lineHeight += theme.getInt("DISPLAY_ABOVE_PERIOD_SPACE") * getMeasureRatio();
        float fractionHalfSpaceTop = theme.getInt("DISPLAY_ABOVE_FRAC_LINE") * getMeasureRatio();
        float fractionHalfSpaceBottom = theme.getInt("DISPLAY_BELOW_FRAC_LINE") * getMeasureRatio();

        /* The fraction height is twice the ascent for numerator and denominator plus top and bottom margins. */
        float fractionHeight = keepFractionSpace ? -fractionPaint.ascent() * 2 + fractionHalfSpaceTop + fractionHalfSpaceBottom : 0;

        float significandSpaceAscent = -mainPaint.ascent() + theme.getInt("DISPLAY_BELOW_PERIOD_SPACE") * getMeasureRatio();
        significandBaseline = lineHeight + significandSpaceAscent;
        // Without fraction space the fraction positions keep their previous values and are still
        // shifted below; they are only used when keepFractionSpace is set.
        if (keepFractionSpace) {
            numeratorBaseline = lineHeight + -fractionPaint.ascent();
            fractionBarY = numeratorBaseline + fractionHalfSpaceTop;
            denominatorBaseline = fractionBarY + fractionHalfSpaceBottom + -fractionPaint.ascent();
        }
        /* The total height is the max of fractionHeight and significandHeight. */
        if (fractionHeight > significandSpaceAscent) {
            lineHeight += fractionHeight;
            float shift = 0.5f * (fractionHeight - significandSpaceAscent);
            significandBaseline += shift;

        } else {
            lineHeight += significandSpaceAscent;
            float shift = 0.5f * (significandSpaceAscent - fractionHeight);
            numeratorBaseline += shift;
            fractionBarY += shift;
            denominatorBaseline += shift;
        }
        // The overline above a marked part of the value is drawn at the top of the significand
        // block.
        fractionLineY = significandBaseline - significandSpaceAscent;

        /* The exponent is raised by 7/20 of the exponent font height. */
        exponentBaseline = significandBaseline - (-exponentPaint.ascent() + exponentPaint.descent()) * 7f / 20f;
        expressionBaseline = significandBaseline;
        lineHeight += theme.getInt("DISPLAY_BELOW_NUMBER") * getMeasureRatio();

        /* Measure contents widths */
        contentWidth = 0;
        significandWidth = 0;
        exponentWidth = 0;
        suffixWidth = 0;
        // An error message replaces the whole value, so only its width counts.
        if (errorMessage != null) {
            contentWidth = errorPaint.measureText(errorMessage);
        } else {
            /* Suffix */
            if (suffix != null) {
                suffixWidth = getSuffixWidth();
                contentWidth += suffixWidth;
            }
            /* Value */
            if (value != null) {
                if (suffix != null) {
                    contentWidth += getSuffixPaddingLeft();
                }
                String valueStr = value.getMantissa().toString();
                significandWidth = measureText(valueStr);
                // fractionWidth is only reset here when a value is present; with a null value it
                // keeps its earlier width, which getValueAvailableWidth still subtracts.
                fractionWidth = getFractionWidth();
                fractionSpaceWidth = fractionWidth > 0 ? getFractionSpaceWidth() : 0;
                exponentWidth = getExponentWidth();
                // The indicator gap is added only when a fraction is shown without an exponent.
                indicatorWidth = (fractionWidth > 0 && exponentWidth == 0) ? getIndicatorSpace() : 0;
                /* A non-scrollable display shortens the value to the available width. */
                valueWidth = getScrollable() ? significandWidth : measureText(fitToWidth(valueStr));
                contentWidth += valueWidth
                        + fractionSpaceWidth + fractionWidth
                        + exponentWidth + indicatorWidth;
            }
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setDisplayMetrics(true);
        // Width is taken as given, but height is always forced to exactly the computed line
        // height, rounded up.
        setMeasuredDimension(widthMeasureSpec, View.MeasureSpec.makeMeasureSpec((int) Math.ceil(lineHeight), View.MeasureSpec.EXACTLY));
    }

    private void drawExponent(Canvas canvas, NumberText value, float x) {
        /* A numeric exponent is drawn as x10 with a raised exponent. */
        String exponentLabel = value.getExponent().toString();
        // Only an exponent starting with a digit or '-' is treated as a power of ten; any other
        // exponent text is drawn inline in the main font.
        if (exponentLabel.length() > 0 && (exponentLabel.charAt(0) == '-' || Character.isDigit(exponentLabel.charAt(0)))) {
            canvas.drawText(" \u00d7 10 ", x, significandBaseline, exponentPaint);
            // A positive exponent is placed as if a minus sign came first, so its digits align
            // with those of a negative exponent.
            String leadingSpace = exponentLabel.length() == 0
                    || (exponentLabel.length() > 0 && exponentLabel.charAt(0) != '-')
                    ? " \u00d7 10 -"
                    : " \u00d7 10 ";
            canvas.drawText(exponentLabel,
                    x + exponentPaint.measureText(leadingSpace),
                    exponentBaseline,
                    exponentPaint);
        } else {
            // Other exponent text is drawn in the main font
            x += getHorizontalPadding();
            canvas.drawText(" " + exponentLabel, x, significandBaseline, mainPaint);
        }
    }

    private void drawValue(Canvas canvas) {
        StyledNodeBase theme = getTheme();
        float layoutWidth = getAvailableWidth();
        float x, y = 0;

        String valueString = null;
        if (value != null) {
            valueString = value.getMantissa().toString();
            if (!getScrollable()) {
                valueString = fitToWidth(valueString);
            }
        }

        // Content wider than the space is drawn from the left edge, and the scrollable base view
        // shows the rest.
        if (contentWidth <= layoutWidth) {
            /* Align right ... */
            x = layoutWidth - contentWidth;
        } else {
            /* ... or start from the left */
            x = 0;
        }
        /* Drawing updates it */
        setFractionRight(Float.NaN); // Invalid value

        if (value != null) {

            /* Paint the value from the left side to the right. */
            canvas.drawText(valueString, x, significandBaseline, mainPaint);
            float valueRight = x + valueWidth;
            /* Draw a line above the value from the marked position to its end. */
            if (value.getStart() != -1) {
                Paint roundPaint = new Paint(mainPaint);
                roundPaint.setStrokeWidth(1f * getMeasureRatio() * fontScale);
                // The start index is clamped because fitToWidth may have shortened the string
                // below it.
                int index = Math.min(value.getStart(), valueString.length());
                String measureString = valueString.substring(0, index);
                y = fractionLineY;
                canvas.drawLine(x + mainPaint.measureText(measureString), y,
                        valueRight, y, roundPaint);
            }
            x += valueWidth;
            if (keepFractionSpace) {
                String numerator = value.getNumerator().toString();
                String denominator = value.getDenominator().toString();
                if (!numerator.isEmpty() || !denominator.isEmpty()) {
                    x += fractionSpaceWidth;
                    if (numerator != null) {
                        canvas.drawText(numerator, x + 0.5f * (fractionWidth - fractionPaint.measureText(numerator)), numeratorBaseline, fractionPaint);
                    }
                    Paint pRoundPaint = new Paint(fractionPaint);
                    pRoundPaint.setStrokeWidth(getMeasureRatio());
                    canvas.drawLine(x, fractionBarY, x + fractionWidth, fractionBarY, pRoundPaint);
                    if (denominator != null) {
                        canvas.drawText(denominator, x + 0.5f * (fractionWidth - fractionPaint.measureText(denominator)), denominatorBaseline, fractionPaint);
                    }
                    x += fractionWidth;
                    // Reported in view coordinates, adding back the padding and the current scroll
                    // offset.
                    setFractionRight(x + getHorizontalPadding() + getDrawXPos());
                }
            }
            if (value.getExponent().length() > 0) {
                drawExponent(canvas, value, x);
            }
            /* Skip the exponent and the suffix padding. */
            x += exponentWidth + getSuffixPaddingLeft();
        }
        if (suffix != null) {
            String fontFamily = theme.getString("DISPLAY_FONT_FAMILY");
            int textSize = (int) mainPaint.getTextSize();
            int color = theme.getInteger("DISPLAY_FONT_COLOR");

            TextLayout layout = new TextLayout(suffix, fontFamily, fontFamily, fontFamily, textSize, color, null, 0);
            layout.draw(canvas, x, significandBaseline);
        }
    }

    private void drawErrorMessage(Canvas canvas) {
        canvas.drawText(errorMessage, 0, significandBaseline, errorPaint);
    }

    @Override
    protected void drawContent(Canvas canvas) {
        if (errorMessage != null) {
            drawErrorMessage(canvas);
        } else {
            drawValue(canvas);
        }
    }

    @Override
    protected void drawBackground(Canvas canvas) {
        if (dirty) {
            /* Recompute the metrics after a change, without reapplying the theme. */
            setDisplayMetrics(false);
        }
        super.drawBackground(canvas);
    }


}
