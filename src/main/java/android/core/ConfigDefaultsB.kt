/*
 * Empty class with only a no-argument constructor and no members.
 */
package android.core

class ConfigDefaultsB()
