/*
 * An empty class with no constructor parameters, fields or methods.
 */
package android.core

class ReservedHolderC
