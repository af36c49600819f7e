/*
 * An empty class with no members and no behaviour.
 */
package android.core

class DefaultsHolder7
