/*
 * Declares an empty class with no members, fields or behaviour.
 */
package android.core

class ConstantsHolder2
