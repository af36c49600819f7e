/*
 * Paints an overlay over the owning view: a filled rectangle of the owner's full size, then two
 * text lines centred horizontally on either side of its vertical middle. The fill and the text
 * fade together with the owner's dragState, which is read as an alpha from 0 to 255.
 */
package android.core

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.drawable.Drawable

internal class CenteredTextDrawable(private val owner: GestureCanvasView) : Drawable() {

	private var paint: Paint = Paint()

	init {
		val style: BaseRenderer = DensityScaler.getInstance().getScaleStyle(Theme.getMain())!!
		paint.setColor(style.getInteger("".intern())!!)
		paint.setStyle(Paint.Style.FILL)
	}

	override fun draw(canvas: Canvas) {
		val style: BaseRenderer = DensityScaler.getInstance().getScaleStyle(Theme.getMain())!!
		// Scales the style colour's own alpha by dragState/255, multiplying before dividing; e.g.
		// a style alpha of 200 and a dragState of 128 give 200*128/255 = 100 after integer
		// division.
		this.paint.setAlpha(owner.dragState * Color.alpha(style.getInteger("".intern())!!) / 255)

		val textPaint: Paint = owner.getTextPaint()
		textPaint.setAlpha(owner.dragState)

		val x: Float = 0f
		val y: Float = 0f
		val rightEdge: Float = owner.getWidth().toFloat()
		val bottomEdge: Float = owner.getHeight().toFloat()
		canvas.drawRect(x, y, rightEdge, bottomEdge, this.paint)

		// The first baseline is raised by the descent so that this line ends at the middle; the
		// second baseline drops by the ascent so that line starts there.
		drawCenteredText(
			canvas,
			AppContext.getInstance().format2(StringDecryptorC.decode("".intern())),
			owner.getHeight() / 2f - owner.getTextPaint().descent()
		)

		val secondaryMessage: String = TextKeys2.decode("".intern())
		drawCenteredText(
			canvas,
			AppContext.getInstance().format2(secondaryMessage),
			owner.getHeight() / 2f + (-owner.getTextPaint().ascent())
		)
	}

	private fun drawCenteredText(canvas: Canvas, text: String, topPosition: Float) {
		val headerPaint: Paint = owner.getTextPaint()
		val textLength: Float = headerPaint.measureText(text)
		val xPosition: Float = (owner.getWidth().toFloat() - textLength) / 2f
		canvas.drawText(text, xPosition, topPosition, owner.getTextPaint())
	}

	override fun getOpacity(): Int {
		return PixelFormat.OPAQUE
	}

	override fun setAlpha(alpha: Int) {
	}

	override fun setColorFilter(colorFilter: ColorFilter?) {
	}
}
