/*
 * Base for buttons that draw one tinted bitmap scaled into their padded area. The bitmap, source
 * rectangle and tint paint are made once in the constructor, and drawContent only recomputes the
 * destination rectangle from the current size.
 */
package android.core

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.LightingColorFilter
import android.graphics.Paint
import android.graphics.Rect

abstract class TintedBitmapView(context: Context?, settings: Theme?, resId: Int) : BaseButton(context, settings!!) {
    var bitmap: Bitmap? = null
    private var srcRect: Rect? = null
    private var destRect: Rect? = null
    var tintPaint: Paint? = null

    init {
        loadBitmap(resId)
    }

    private fun loadBitmap(resId: Int) {
        // decodeResource returns null for a resource it cannot decode, and the !! on the next line
        // then throws.
        bitmap = BitmapFactory.decodeResource(getResources(), resId)
        val imageWidth: Int = bitmap?.getWidth()!!
        val imageHeight: Int = bitmap?.getHeight()!!
        srcRect = Rect(0, 0, imageWidth, imageHeight)
        destRect = Rect()
        val themeUtils: ScreenUtils = ScreenUtils.Companion.instance
        val symbolStyle = themeUtils.getScaleStyle(Theme.SYMBOL)!!
        val color: Int = symbolStyle.getInteger("")!!
        // With a multiply of 0 and an add of color, LightingColorFilter replaces every pixel's RGB
        // with the theme color and keeps its alpha, so the image draws as a single-colour
        // silhouette.
        val filter = LightingColorFilter(0, color)
        tintPaint = Paint()
        tintPaint!!.setColorFilter(filter)
    }

    override fun drawContent(canvas: Canvas) {
        val w: Int = getWidth()
        val h: Int = getHeight()
        val leftPadding = getPaddingLeft().toFloat()
        val horizontalInset: Float = w * 0.05f
        val topPadding = getPaddingTop().toFloat()
        val verticalInset: Float = h * 0.05f
        val rightInset = (horizontalInset + getPaddingRight()).toInt()
        val bottomInset = (verticalInset + getPaddingBottom()).toInt()
        // Each side is inset by its padding plus 5% of the view's size. For example, a 200x100
        // view with no padding draws into (10, 5, 190, 95).
        destRect!!.set((leftPadding + horizontalInset).toInt(), (topPadding + verticalInset).toInt(), w - rightInset, h - bottomInset)
        canvas.drawBitmap(bitmap!!, srcRect, destRect!!, tintPaint)
    }
}
