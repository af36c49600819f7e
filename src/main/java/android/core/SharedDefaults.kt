/*
 * Declares an empty class with no members and no behavior.
 */
package android.core

class SharedDefaults {

}
