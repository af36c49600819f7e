package android.core

class SessionFactory {
    fun createSession(): Session {
        return Session()
    }
}
