/*
 * A toolbar button drawn as a tinted bitmap whose fill follows app settings. Pressing it calls
 * onKill on the listener, which must be set first.
 */
package android.core

import android.content.Context
import cz.syredex.R

class IconToolbarButton(ctx: Context) : TintedBitmapView(ctx, ColorScheme.ACTION, R.drawable.ic_colored) {
    private var listener: StateListener? = null
    override fun hasFill(): Boolean = AppSettings2.instance.isFillEnabled()

    override fun onPressed() {
        listener!!.onKill()
    }

    fun setListener(listener: StateListener?) {
        this.listener = listener
    }
}
