/*
 * Declares an empty class with no members, state or behaviour.
 */
package android.core

class EmptyConfigHolder
