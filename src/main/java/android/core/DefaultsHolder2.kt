/*
 * Declares an empty class with no members or behavior of its own.
 */
package android.core

class DefaultsHolder2
