/*
 * An immutable data holder that pairs a relative flag with a sum node.
 */
package android.core

data class FrequencyInfo(val relative: Boolean, val sum: Node)
