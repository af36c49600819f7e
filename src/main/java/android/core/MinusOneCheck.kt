/*
 * Returns true only when the given integer is exactly -1.
 */
package android.core

class MinusOneCheck {

    fun isNone(i: Int): Boolean {
        return i == -1
    }
}
