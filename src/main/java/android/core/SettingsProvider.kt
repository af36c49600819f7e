/*
 * emptyResult simply returns UpdateResult2.getEmpty(), with nothing else done to it.
 */
package android.core

class SettingsProvider {
    fun emptyResult(): UpdateResult2 = UpdateResult2.getEmpty()
}
