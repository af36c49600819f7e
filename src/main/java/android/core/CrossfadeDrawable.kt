/*
 * Builds a ScaleDrawable that crossfades between two drawables by swapping which one it wraps and
 * changing its scale level. A RepeatingTicker, built with a ReceiverCallback on this drawable, is
 * started and interrupted through startAnimation and stopAnimation. postLevel moves each level
 * change onto the UI thread of DensityScaler's current activity. applyLevel then maps the level
 * onto a drawable and a ScaleDrawable level between 0 and 10000.
 */
package android.core

import android.app.Activity
import android.content.res.Resources
import android.graphics.drawable.Drawable
import android.graphics.drawable.ScaleDrawable
import kotlin.math.cos
import kotlin.math.sin

/**
 * Gravity 1 is Gravity.CENTER_HORIZONTAL, and a height scale of -1 leaves the height unscaled, so
 * only the width shrinks toward the centre.
 */
class CrossfadeDrawable(
        resources: Resources, startDrawable: Drawable, endDrawable: Drawable)
    : ScaleDrawable(startDrawable, 1, 1f, -1f) {

    val startDrawable = startDrawable

    val endDrawable = endDrawable

    var animator: RepeatingTicker? = RepeatingTicker(15000, 400, 10, ReceiverCallback(this), null, null, true)

    fun stopAnimation() {
        // Throws if animator has been set to null.
        animator!!.interrupt()
    }

    fun startAnimation() {
        animator!!.start()
    }

    fun postLevel(level: Int) {
        // With no current activity the level is dropped and nothing changes.
        val activity: Activity = DensityScaler.instance.getCurrentActivity() ?: return
        activity.runOnUiThread {
            applyLevel(level, this)
        }
    }

    companion object {
        /** Sets the crossfade's level from the ticker's thread ([postLevel]: on the UI thread). */
        @JvmStatic
        fun setLevelOf(drawable: CrossfadeDrawable, level: Int) = drawable.postLevel(level)


        // Every 100 steps form a quarter wave: the start drawable shrinks, the end drawable grows and shrinks, then the start drawable grows again.
        fun applyLevel(level: Int, drawable: CrossfadeDrawable) {
            if (level <= 100) {
                drawable.setDrawable(drawable.startDrawable)
                // Level 0 gives cos 0, a full 10000; level 50 gives about 7071; level 100 gives
                // cos(π/2), which truncates to 0, so the start drawable has shrunk to nothing.
                drawable.setLevel((cos(level / 100f * 3.141592653589793 / 2f) * 10000f).toInt())
                return
            }
            if (level <= 200) {
                drawable.setDrawable(drawable.endDrawable)
                drawable.setLevel((sin((level - 100) / 100f * 3.141592653589793 / 2f) * 10000f).toInt())
                return
            }
            if (level <= 300) {
                drawable.setDrawable(drawable.endDrawable)
                drawable.setLevel((cos((level - 200) / 100f * 3.141592653589793 / 2f) * 10000f).toInt())
                return
            }
            // Covers every level above 300, including levels above 400; level 350 gives about 7071
            // and level 400 gives a full 10000.
            drawable.setDrawable(drawable.startDrawable)
            drawable.setLevel((sin((level - 300) / 100f * 3.141592653589793 / 2f) * 10000f).toInt())
        }
    }
}
