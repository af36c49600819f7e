/*
 * Declares another class that has no members and holds no data.
 */
package android.core

class ReservedHolderB
