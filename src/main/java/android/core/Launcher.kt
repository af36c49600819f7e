package android.core

class Launcher {
    fun run() {
        val dialog = RadioOptionsFragment()
        dialog.show(XorStringDecoder2.decodeXor(""))
    }
}
