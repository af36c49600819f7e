/*
 * Declares an empty class with no members, state or behavior.
 */
package android.core

class ConstantsHolder3
