/*
 * Draws an animated touch hint over a host view: an icon slides into place, then a filled circle
 * grows around it and fades. The frame number comes from setFrame and is read modulo 120 under the
 * companion lock. dismiss and cancel schedule clearOverlay on the UI thread, which empties the
 * host view's overlay and drops the static instance.
 */
package android.core

import android.app.Activity
import android.content.Context
import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.PointF
import android.graphics.drawable.Drawable
import android.view.View
import cz.syredex.R

class TouchHintDrawable(context: Context, hintOwner: HintOwner?, view: View) : Drawable(){
    var icon: Drawable? = null
    var paint: Paint? = null
    var position: PointF? = null
    private var frame = 0
    var centerX = 0f
    var hintOwner: HintOwner? = null

    var hostView: View? = null

    init{
        init(context, hintOwner, view)
    }

    fun init(context: Context, hintOwner: HintOwner?, view: View) {
        this.hintOwner = hintOwner
        this.hostView = view
        icon = context.getDrawable(R.drawable.ic_touch_app_black_24)
        paint = Paint()
        paint!!.style = Paint.Style.FILL
    }

    fun drawIcon(canvas: Canvas, x: Float, y: Float) {
        val right = (x + icon!!.intrinsicWidth).toInt()
        val bottom = (y + icon!!.intrinsicHeight).toInt()
        icon!!.setBounds(x.toInt(), y.toInt(), right, bottom)
        icon!!.draw(canvas)
    }

    override fun draw(canvas: Canvas) {
        val fr = synchronized(lock) { frame % CYCLE_LENGTH }
        // Frame 0 of each 120-frame cycle draws nothing.
        if (fr == 0) {
            return
        }
        if (fr < 60) {
            val delta = ActivityUtils.dpToPx(2f)
            // Before frame 60 the icon is offset by (60 - fr) steps of 2 dp down and half that to
            // the left, so at frame 50 it sits 10 dp left of and 20 dp below its final spot.
            drawIcon(canvas, position!!.x - delta / 2 * (60 - fr), position!!.y + delta * (60 - fr))
            return
        }
        val frIn = fr - 60
        val increasingRadius = frIn < 20
        val opacity: Int
        var radius: Float
        if (increasingRadius) {
            radius = ActivityUtils.dpToPx(30f)
            // Frames 60 to 79 grow the radius linearly toward 30 dp, for example 15 dp at frame
            // 70.
            radius = radius / 20 * frIn
            opacity = 200
        } else {
            // From frame 80 the alpha falls by 5 per frame, from 200 at frame 80 to 5 at frame
            // 119.
            opacity = 5 * (40 - (fr - 80))
            radius = ActivityUtils.dpToPx(30f)
        }
        paint!!.alpha = opacity
        canvas.drawCircle(centerX, position!!.y, radius, paint!!)
        drawIcon(canvas, position!!.x, position!!.y)
    }

    override fun setAlpha(alpha: Int) {}

    override fun setColorFilter(colorFilter: ColorFilter?) {}

    override fun getOpacity(): Int {
        return PixelFormat.OPAQUE
    }

    fun setFrame(frame: Int) {
        synchronized(lock) {
            instance!!.frame = frame
            instance!!.hostView!!.postInvalidate()
        }
    }

    fun dismiss() {
        synchronized(lock) {
            // This records the current instance's owner in AppSettings2's hint owners before the
            // overlay is cleared; cancel skips this step.
            AppSettings2.getHintOwners().add(instance!!.hintOwner!!)
            postToUiThread()
            pendingCallback = null
        }
    }

    fun setPosition(view: View?, x: Int, y: Int) {
        centerX = x.toFloat()
        // The icon is centered horizontally on x, while centerX keeps x itself as the circle's
        // center.
        position = PointF((x - icon!!.intrinsicWidth / 2).toFloat(), y.toFloat())
    }

    fun postToUiThread() {
        val c: Activity = ActivityUtils.getCurrentActivity()!!
        c.runOnUiThread { clearOverlay() }
    }

    fun setColor(color: Int) {
        paint!!.color = color
    }

    fun cancel() {
        synchronized(lock) {
            postToUiThread()
            pendingCallback = null
        }
    }

    companion object {
        var instance: TouchHintDrawable? = null
        var pendingCallback: RepeatingTicker? = null
        val lock = Any()
        val CYCLE_LENGTH = 120
        fun clearOverlay() {
            val ov: View? = instance!!.hostView
            ov!!.overlay.clear()
            instance = null
        }
    }
}
