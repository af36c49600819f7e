/*
 * Empty internal marker class with no members or behaviour.
 */
package android.core

internal class EmptyHolder2
