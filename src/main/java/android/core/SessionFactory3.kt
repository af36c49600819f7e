package android.core

class SessionFactory3 {

	fun newSession(): Session {
		return Session()
	}
}
