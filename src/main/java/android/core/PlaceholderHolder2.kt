/*
 * Declares an empty internal class with no members or behavior.
 */
package android.core

internal class PlaceholderHolder2
