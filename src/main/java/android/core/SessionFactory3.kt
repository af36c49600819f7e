/*
 * Creates a new Calculator2 on each call to newSession.
 */
package android.core

class SessionFactory3 {

	fun newSession(): Calculator2 {
		return Calculator2()
	}
}
