package android.core

class MessageSender {

    fun sendMessage() {
        PanelFragment().show(MathUtils.decodeString(""))
    }
}
