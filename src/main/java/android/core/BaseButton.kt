package android.core

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.view.MotionEvent
import android.view.View
import androidx.appcompat.widget.AppCompatButton

abstract class BaseButton(context: Context?, style: ColorScheme) : AppCompatButton(context!!) {

    var childViews: List<View>? = null

    var density: Float = 0f
        set(newDensity) {
            field = newDensity;

            // Inner padding scaled by density
            val padding = 6.0f;
            val rightPadding = 3.0f;

            setPadding(
                DensityScaler.instance.dpToPx(newDensity * padding).toInt(),
                DensityScaler.instance.dpToPx(newDensity * padding).toInt(),
                DensityScaler.instance.dpToPx(newDensity * rightPadding).toInt(),
                DensityScaler.instance.dpToPx(newDensity * padding).toInt()
            );
        }

    /**
     * Sets a new colour scheme
     */
    var style: ColorScheme? = null
        set(newStyle) {
            field = newStyle;

            // Set new density
            this.density = 1.1f;

            // Set button background style
            setBackgroundDrawable(DensityScaler.instance.createRippleDrawable());

            // Set touch management
            setOnTouchListener { _: View, event: MotionEvent ->
                // Call super
                super.onTouchEvent(event);

                if (event.action == MotionEvent.ACTION_DOWN) {
                    true;    // Return true
                } else if (event.action == MotionEvent.ACTION_UP) {
                    onPressed();
                    invalidateChildren();
                    true
                } else {
                    false // Pass event to other controls if unable to handle it
                }
            }

            isFocusable = false;
            isFocusableInTouchMode = false;

            strokePaint = Paint();
            strokePaint.style = Paint.Style.STROKE;

            // Reset border colour keys
            setColorKeys("", "");

            strokePaint.strokeCap = Paint.Cap.ROUND;
            strokePaint.isAntiAlias = true;

            fillPaint= Paint();
            fillPaint.style = Paint.Style.FILL;

            // Reset fill colour key
            setFillColorKey("");

            fillPaint.isAntiAlias = true;
        }

    /**
     * Sets border colour keys for enabled and disabled state
     */
    fun setColorKeys(enabledKey: String?, disabledKey: String?) {
        this.enabledColorKey = enabledKey;
        this.disabledColorKey = disabledKey;

        // Set detail view colours
        updateColor();
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Fixed content size plus padding, regardless of the parent's measure specs
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)

        val  minHeight: Float = 22f;
        val height = DensityScaler.instance.dpToPx(minHeight * density) + this.paddingTop + this.paddingBottom

        val width = DensityScaler.instance.dpToPx(minHeight * density) + this.paddingLeft + this.paddingRight

        // Set new dimensions
        setMeasuredDimension(
            View.MeasureSpec.makeMeasureSpec(width.toInt(), View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(height.toInt(), View.MeasureSpec.EXACTLY)
        );
    }

    var enabledColorKey: String? = null
    private var disabledColorKey: String? = null
    lateinit var strokePaint: Paint
    lateinit var fillPaint: Paint

    @JvmName("strokePaintOf")
    fun getStrokePaint(): Paint? = strokePaint

    /** Called when the button is released */
    abstract fun onPressed()

    abstract fun hasFill(): Boolean

    /**
     * Sets ID of a fill colour
     */
    fun setFillColorKey(keyId: String?) {
        // Set detail view colours
        val arr = DensityScaler.instance.getScaleStyle(this.style)!!;

        val col = arr.getInteger(keyId);

        if (col != null) {
            fillPaint.color = col;
        }
    }

    /**
     * Updates border colour
     */
    fun updateColor() {
        // Update the colour of the paints
        val arr = DensityScaler.instance.getScaleStyle(this.style)!!;

        // Set colour of the paint
        val color = arr.getInteger(if (this.isEnabled) enabledColorKey else disabledColorKey);

        if (color != null) {
            // Set paint colours if not null
            strokePaint.color = color
        }
    }

    /** Redraws the button in the colour of its enabled state. */
    fun refresh() {
        updateColor()
        invalidate()
    }

    /**
     * Draws the border of the button
     */
    fun drawBorder(canvas: Canvas) {
        // Set paint style
        strokePaint.style = Paint.Style.STROKE;

        // Set button corner rounding at 2 DP density
        val radius = DensityScaler.instance.dpToPx(2.0f);

        // Set border width
        val border = DensityScaler.instance.dpToPx(1.5f);

        val bounds = RectF(
                paddingLeft.toFloat(),
                paddingTop.toFloat(),
                (width - paddingRight).toFloat(),
                (height - paddingBottom).toFloat()
        );

        // Fill the background first when required
        if (this.hasFill()) {
            canvas.drawRoundRect(
                    bounds,
                    radius, radius,
                    fillPaint
            )
        }

        strokePaint.strokeWidth = border;

        // Draw rectangle border
        canvas.drawRoundRect(
                bounds,
                radius, radius,
                strokePaint
        );
    }

    /**
     * Draws the button content
     */
    abstract fun drawContent(canvas: Canvas)

    public final override fun onDraw(canvas: Canvas) {
        if (DensityScaler.instance.isDetailViewOpen())
            return;

        this.drawBorder(canvas);
        this.drawContent(canvas);
    }

    /**
     * Change enabled/disabled
     */
    override fun setEnabled(isEnabled: Boolean) {
        super.setEnabled(isEnabled)

        // Update border colour for the new state
        updateColor()

        invalidate()
    }

    init {
        this.style = style
    }

    fun applyPadding() {
        DensityScaler.instance.setUniformPadding(this, 50)
    }

    /**
     * Invalidates all views from child list
     */
    private fun invalidateChildren() {
        for (c in childViews ?: return) {
            if (c !== this) {
                c.invalidate();
            }
        }
    }

}
