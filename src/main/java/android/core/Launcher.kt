/*
 * Creates a RadioOptionsFragment and shows it through showSafely under a decoded tag.
 */
package android.core

class Launcher {
    fun run() {
        val dialog = RadioOptionsFragment()
        dialog.showSafely(XorStringDecoder2.decodeXor(""))
    }
}
