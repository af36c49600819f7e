/*
 * Holds one read-only string, given when it is created.
 */
package android.core

class TextHolder(val text: String)
