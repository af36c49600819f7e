/*
 * Declares a second empty class, also without members or logic.
 */
package android.core

class LegacyStubB
