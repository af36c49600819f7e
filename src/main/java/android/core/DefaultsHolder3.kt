/*
 * Declares a bare class with no fields, constructors or methods.
 */
package android.core

class DefaultsHolder3
