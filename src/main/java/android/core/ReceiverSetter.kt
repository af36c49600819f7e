package android.core

import kotlin.jvm.functions.Function1
import kotlin.jvm.internal.FunctionReferenceImpl

class ReceiverSetter(
    receiver: Any?
): FunctionReferenceImpl(
    1,
    receiver,
    TouchHintDrawable::class.java,
    Cell.decodeName(""),
    LiteralTable.decodeSignature(""),
    0
), Function1<Int, Unit> {
    fun setFrame(frame: Int) {
        (this.receiver as TouchHintDrawable).setFrame(frame)
    }

    override fun invoke(p1: Int) {
        setFrame(p1)
    }
}
