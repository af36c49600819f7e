/*
 * An empty class with no members, built only by its implicit no-argument constructor.
 */
package android.core

class DefaultConstructorHolder
