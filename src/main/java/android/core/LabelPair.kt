/*
 * Holds two strings, and the accessors return the public mutable fields, so they reflect any later
 * assignment.
 */
package android.core

class LabelPair {

	@JvmField
	var first: String
	@JvmField
	var second: String

	constructor(mainLabel: String, subLabel: String) {
		this.first = mainLabel
		this.second = subLabel
	}

	fun mainLabel(): String {
		return first
	}

	fun subLabel(): String {
		return second
	}

}
