/*
 * An empty class with no members, fields or behaviour of its own.
 */
package android.core

class EmptyHolderFour
