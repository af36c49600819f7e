/*
 * Declares an empty class with no members or behaviour.
 */
package android.core

class EmptyHelper {
}
