/*
 * Declares a class with an empty body and no behavior.
 */
package android.core

class ValuesHolder
