/*
 * Declares an empty class that carries no state or methods.
 */
package android.core

class ResourceHolder
