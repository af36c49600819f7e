/*
 * Provides a two-key XOR string decoder and a view configuration hook, with an extension that
 * calls the hook on a view.
 */
package android.core

import android.view.View

object ViewHelper {

    /**
     * Works backward from the last character, XORing it with 0x11 and the one before it with 0x4e,
     * alternating. For a length-3 input, indices 2 and 0 use 0x11 and index 1 uses 0x4e. An empty
     * input gives an empty string, and a non-String argument throws ClassCastException.
     */
    fun decodeText(text: Any): String {
        return run {
            val encoded = text as String
            val len = encoded.length
            val chars = CharArray(len)
            var i = len - 1
            while (i >= 0) {
                chars[i] = (encoded[i].toInt() xor 0x11).toChar()
                if (i - 1 < 0) {
                    break
                }
                chars[i - 1] = (encoded[i - 1].toInt() xor 0x4e).toChar()
                i -= 2
            }
            String(chars)
        }
    }

    fun configureView(view: View, force: Boolean) {
        // No configuration is applied.
    }

}

/** [ViewHelper.configureView] in the form the screens call it on a view. */
fun View.configureView(force: Boolean) = ViewHelper.configureView(this, force)
