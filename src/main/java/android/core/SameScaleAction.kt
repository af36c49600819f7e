/*
 * Action icon drawn as filled while the app container reports same-scale mode; pressing it calls
 * its listener's onLoad, which throws if setListener was never called.
 */
package android.core

import android.content.Context

import cz.syredex.R

class SameScaleAction(context: Context) : TintedBitmapView(context, ColorScheme.ACTION, R.drawable.ic_same_scale) {
    private var listener: StateListener? = null

    override fun hasFill(): Boolean = AppContainer.instance.isSameScale()

    override fun onPressed() {
        listener!!.onLoad()
    }

    fun setListener(l: StateListener?) { listener = l }
}
