/*
 * Declares the empty class Defaults8, which has no members, state or behavior.
 */
package android.core

class Defaults8
