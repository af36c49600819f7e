/*
 * Draws a marker made of a vertical bar with a dot below it, placed at the view's center, left
 * edge or right edge. All geometry comes from shared OverlayState fields (anchor view, bounds, bar
 * width, marker size), so these must be set before the view is measured or drawn. When bounds
 * exist, drawing is clipped to the anchor's visible vertical span. It is skipped if the marker's x
 * falls outside the bounds mapped into this view. Measuring also refreshes the popup that belongs
 * to this side.
 */
package android.core

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.view.View
import kotlin.math.sqrt

class RangeMarkerView(
	c: Context, val theme: Theme, var barHeight: Float, val leftSide: Boolean
) : View(c) {
	private val fillPaint = Paint().apply {
		style = Paint.Style.FILL
		color = ScreenUtils.instance.getScaleStyle(theme)!!.getInteger("")!!
		isAntiAlias = true
	}

	override fun onDraw(canvas: Canvas) {
		// Determine marker x based on alignment
		var markerX = if (OverlayState.isCentered) width / 2f else if (leftSide) 0f else width.toFloat()
		// Skip drawing when the anchor is not visible
		val rect = Rect()
		if (!OverlayState.anchorView!!.getLocalVisibleRect(rect)) return
		// Clip vertically between the anchor's visible top and its parent's visible bottom
		if (OverlayState.bounds != null) {
			canvas.save()
			val screenUtils = ScreenUtils.instance
			val topOffset = screenUtils.getRelativePosition(OverlayState.anchorView, this, 0, rect.top).y
			val bottomOffset = screenUtils.findParentOfType(OverlayState.anchorView!!)?.let {
				val rect = Rect()
				it.getLocalVisibleRect(rect)
				screenUtils.getRelativePosition(it, this, 0, rect.bottom).y
			} ?: Int.MAX_VALUE
			canvas.clipRect(Rect(Int.MIN_VALUE, topOffset, Int.MAX_VALUE, bottomOffset))
			// The stroke width widens the bounds only on the marker's own side, so a marker
			// sitting right at that edge still counts as inside.
			val ofs = if (leftSide) screenUtils.dpToPx(MathSymbols.strokeWidth) else 0f
			val startX = screenUtils.getRelativePosition(OverlayState.anchorView!!, this, (OverlayState.bounds!!.left - ofs).toInt(), OverlayState.bounds!!.top.toInt()).x
			val ofs2 = if (!leftSide) screenUtils.dpToPx(MathSymbols.strokeWidth) else 0f
			val endX = screenUtils.getRelativePosition(OverlayState.anchorView!!, this, (OverlayState.bounds!!.right + ofs2).toInt(), OverlayState.bounds!!.bottom.toInt()).x
			// Check if marker is within the bounds
			if (markerX < startX || markerX > endX) return
		}
		// Draw vertical line
		if (OverlayState.isCentered) canvas.drawRect(markerX - OverlayState.barWidth!! / 2, 0f, markerX + OverlayState.barWidth!! / 2, barHeight, fillPaint)
		else if (leftSide) canvas.drawRect(markerX, 0f, markerX + OverlayState.barWidth!!, barHeight, fillPaint)
		else canvas.drawRect(markerX - OverlayState.barWidth!!, 0f, markerX, barHeight, fillPaint)
		// Draw marker
		val markerY = barHeight + OverlayState.markerSize!!
		// A centered marker turns its square 45 degrees into a diamond, pivoting half a diagonal
		// above markerY. With markerSize 10 the diagonal is about 14.1, so the pivot sits about
		// 7.07 above markerY.
		if (OverlayState.isCentered) canvas.save()
			.also { canvas.rotate(-45f, markerX, markerY - (OverlayState.markerSize!! * sqrt(2f)) / 2) }
			.also {
				canvas.drawRect(
					markerX - OverlayState.markerSize!! / 2, markerY - (OverlayState.markerSize!! * sqrt(2f)) / 2 - OverlayState.markerSize!! / 2, markerX + OverlayState.markerSize!! / 2,
					markerY - (OverlayState.markerSize!! * sqrt(2f)) / 2 + OverlayState.markerSize!! / 2, fillPaint
				)
			}
			.also { canvas.restore() }
		else {
			if (leftSide) canvas.drawRect(markerX, barHeight, markerX + OverlayState.markerSize!!, barHeight + OverlayState.markerSize!!, fillPaint)
			else canvas.drawRect(markerX - OverlayState.markerSize!!, barHeight, markerX, barHeight + OverlayState.markerSize!!, fillPaint)
			// Moves x by one marker size so the dot centers on the outer edge of the square just
			// drawn.
			if (leftSide) markerX += OverlayState.markerSize!!
			else markerX -= OverlayState.markerSize!!
		}
		canvas.drawCircle(markerX, markerY, OverlayState.markerSize!!, fillPaint)
		if (OverlayState.bounds != null) canvas.restore()
	}

	/**
	 * The width of 2 × markerSize fits the dot's diameter, and the height adds that diameter below
	 * the bar. For example, barHeight 40 with markerSize 6 gives 12 × 52.
	 */
	override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
		// Measure the view to accommodate the rectangle and dot
		setMeasuredDimension((2 * OverlayState.markerSize!!).toInt(), (barHeight + 2 * OverlayState.markerSize!!).toInt())
		// Update the matching popup window
		OverlayState.updatePopup((if (leftSide) OverlayState.altPopup else OverlayState.popup)!!)
	}
}
