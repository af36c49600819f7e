/*
 * Declares an empty class with no properties or behavior.
 */
package android.core

class LegacyStub
