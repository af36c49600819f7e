/*
 * Declares an empty class with no members or behavior.
 */
package android.core

class DefaultsHolder5
