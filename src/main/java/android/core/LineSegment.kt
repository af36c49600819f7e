/*
 * Holds an optional Evaluator and two mutable GameNode endpoints.
 */
package android.core

class LineSegment(val evaluator: Evaluator?, var node1: GameNode, var node2: GameNode)
