package android.core

private class ReceiverFunction(private val receiver: Any) : () -> Unit {
    override fun invoke() {
        (receiver as StepNavigator).hideOverlay()
    }
}
