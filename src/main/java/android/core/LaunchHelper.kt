/*
 * run builds a RadioChoiceFragment and sets its message from FormulaParser2.unscramble, and the
 * fragment stays local to run.
 */
package android.core

class LaunchHelper {
    fun run() {
        val fragment = RadioChoiceFragment()
        fragment.setMessage(FormulaParser2.unscramble(""))
    }
}
