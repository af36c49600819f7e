package android.core

/** The frame setter of the touch hint ([TouchHintDrawable.setFrame]) that its ticker calls. */
class ReceiverSetter(
    private val receiver: Any?
) : (Int) -> Unit {
    fun setFrame(frame: Int) {
        (this.receiver as TouchHintDrawable).setFrame(frame)
    }

    override fun invoke(p1: Int) {
        setFrame(p1)
    }
}
