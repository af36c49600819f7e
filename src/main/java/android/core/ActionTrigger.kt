/*
 * Each call to showDialog shows a new InfoFragment with text from Section.xorDecode.
 */
package android.core

class ActionTrigger {

    fun showDialog() {
        val fragment = InfoFragment()
        fragment.show(Section.xorDecode(""))
    }
}
