/*
 * Declares a bare class with nothing inside it.
 */
package android.core

class ReservedHolderD
