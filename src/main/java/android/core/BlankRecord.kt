/*
 * Declares an empty class with no fields, methods or behavior.
 */
package android.core

class BlankRecord
