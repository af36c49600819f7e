/*
 * Declares an empty class that has no members, state or behaviour.
 */
package android.core

class EmptyHolderA
