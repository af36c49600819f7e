/*
 * Declares an empty internal class with no members or behaviour.
 */
package android.core

internal class EmptyHolder3
