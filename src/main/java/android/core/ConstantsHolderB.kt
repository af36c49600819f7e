/*
 * Declares a memberless class; nothing is stored or computed here.
 */
package android.core

class ConstantsHolderB
