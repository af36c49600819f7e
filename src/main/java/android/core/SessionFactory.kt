/*
 * Returns a new Calculator2 on every call; nothing is cached.
 */
package android.core

class SessionFactory {
    fun createSession(): Calculator2 {
        return Calculator2()
    }
}
