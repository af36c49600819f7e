/*
 * Declares an empty class with no members or state.
 */
package android.core

class EmptyFlags
