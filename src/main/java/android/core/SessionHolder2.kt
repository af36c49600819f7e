/*
 * Wraps ActionPopup's last popup as a property; clear dismisses it and needs one present.
 */
package android.core

class SessionHolder2 {

	var current: MenuPopup?
		get() = ActionPopup.lastPopup
		set(value) {
			ActionPopup.lastPopup = value
		}

	fun clear() {
		current!!.dismiss()
	}
}
