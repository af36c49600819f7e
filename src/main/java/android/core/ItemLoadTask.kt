/*
 * Pressing it hands its ChartEvent to the listener, which must be set first; it fills when that
 * exact object is the session's angle unit.
 */
package android.core

import android.content.Context

class ItemLoadTask(context: Context, var data: ChartEvent, size: Int):TintedBitmapView(context,Theme.DEFAULT,size) {
    var listener: StateListener?=null
    override fun onPressed(){
        this.listener!!.onEvent(data)
    }
    override fun hasFill()= AppSettings2.session.angleUnit===this.data
}
