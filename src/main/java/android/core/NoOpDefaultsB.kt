/*
 * An empty class with no members, parameters or behaviour.
 */
package android.core

class NoOpDefaultsB
