/*
 * Holds a fixed, read-only pairing of an integer index with its text.
 */
package android.core

class IndexedText(val index: Int, val text: String)
