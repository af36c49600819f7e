/*
 * Declares an empty class with no fields, methods or state.
 */
package android.core

class EmptyHolder8
