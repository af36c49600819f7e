package android.core

import kotlin.jvm.internal.FunctionReferenceImpl

class ReceiverCallback(receiver: Any?) : FunctionReferenceImpl(1, receiver, CrossfadeDrawable::class.java, ValuePair.decodeKey(""), Pair2.xorDecode(""), 0), Function1<Any?, Unit> {

    override fun invoke(p1: Any?) {
        setLevel((p1 as Number).toInt())
    }

    fun setLevel(param: Int) {
        CrossfadeDrawable.setLevelOf(this.receiver as CrossfadeDrawable, param)
    }
}
