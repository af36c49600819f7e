/*
 * Shows a new InfoFragment2 through showSafely, passing it a string decoded by IntHolder.
 */
package android.core

class TaskLauncher {

    fun execute() {
        InfoFragment2().showSafely(IntHolder.decodeString(""))
    }
}
