package android.core

// Reference-style callable that delegates to BubbleView's static setter.
class IntSetterReference(private val receiver: BubbleView) : (Int) -> Unit {
    override fun invoke(value: Int) {
        BubbleView.setProgress(receiver, value)
    }
}
