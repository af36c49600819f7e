/*
 * Creates a new CoreModel on every createModel call.
 */
package android.core

class CoreModelFactory {

    fun createModel(): CoreModel {
        return CoreModel()
    }
}
