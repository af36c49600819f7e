/*
 * Holds an optional Calculator2 owner together with a low and a high Node bound, both of which can
 * be replaced.
 */
package android.core

class BoundsHolder(val owner: Calculator2?, var low: Node, var high: Node)
