/*
 * Declares EmptyCompanion, an empty class with no members or behavior.
 */
package android.core

class EmptyCompanion
