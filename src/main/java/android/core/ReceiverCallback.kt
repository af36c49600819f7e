/*
 * Adapts a one-argument function to CrossfadeDrawable.setLevelOf. The argument is read as a Number
 * and truncated to Int, then applied as the level of the receiver; a receiver that is not a
 * CrossfadeDrawable fails the cast.
 */
package android.core

import kotlin.jvm.internal.FunctionReferenceImpl

class ReceiverCallback(private val receiver: Any?) : Function1<Any?, Unit> {

    override fun invoke(p1: Any?) {
        setLevel((p1 as Number).toInt())
    }

    fun setLevel(param: Int) {
        CrossfadeDrawable.setLevelOf(this.receiver as CrossfadeDrawable, param)
    }
}
