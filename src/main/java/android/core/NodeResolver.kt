/*
 * Helpers that pick out, among a node's children, the one child holding exactly one variable of
 * the looked-for kind, and then combine such picks across a list. resolveList walks the list and
 * splits nodes of nested type 2 into both operands. It feeds each part to chooseBest. chooseBest
 * relies on findSingleChild, which uses hasMatchingChild to reject candidates whose own children
 * match. Any failed step makes the whole result null.
 */
package android.core

internal class NodeResolver {

	fun hasMatchingChild(evaluator: Evaluator, node: Node): Boolean {
		// Reads the children through a cell at index 0 of the node. Returns true at the first
		// child that passes isNamedVariable but fails hasVariableNamed.
		val element: Cell? = Cell(node, 0)
		val count: Int = evaluator.childCount(element!!)
		var index: Int = 0
		while (index < count) {
			val previous = evaluator.childNode(element, index)
			val math: Arithmetic2 = Arithmetic2.getInstance()
			if (!math.hasVariableNamed(previous, "".intern())) {
				if (math.isNamedVariable(previous, "".intern())) {
					return true
				}
			}
			index++
		}
		return false
	}

	// Returns the only child holding exactly one variable of the looked-for kind, or null when none or several qualify.
	fun findSingleChild(evaluator: Evaluator, node: Node): Node? {
		var match: Node? = null
		val count: Int = evaluator.childCountOf(node)
		var index: Int = 0
		while (index < count) {
			val candidate = evaluator.childNodeOf(Cell(node, index))
			val vars: List<String> = Arithmetic2.getInstance().collectVariables(candidate, true)
			if (vars.size != 0) {
				if (vars.size > 1) {
					return null
				}
				if (Arithmetic2.getInstance().isNamedVariable(candidate, "".intern())) {
					if (match != null) {
						return null
					}
					if (!this.hasMatchingChild(evaluator, candidate)) {
						match = candidate
					} else {
						return null
					}
				}
			}
			++index
		}
		return match
	}

	fun resolveSingle(evaluator: Evaluator, node: Node, replacement: Node): Node {
		val siblings: List<Node>? = evaluator.replaceVariable(node, "".intern(), replacement)
		// Throws NOT_UNIQUE when the replacement yields null, no nodes, or more than one node.
		if (siblings == null || siblings.size != 1) {
			throw CalcException(ErrorCode2.NOT_UNIQUE)
		}
		return siblings[0]
	}

	fun resolveList(evaluator: Evaluator, squareNodes: List<Node>): Node? {
		var rightChild: Node? = null
		for (currentNode: Node in squareNodes) {
			if (Arithmetic2.getInstance().hasNestedType(currentNode, 2)) {
				rightChild = this.chooseBest(evaluator, Arithmetic2.getInstance().getLeftOperand(currentNode), rightChild)
				if (rightChild == null) {
					return null
				}
				rightChild = this.chooseBest(evaluator, Arithmetic2.getInstance().getSecondOperand(currentNode), rightChild)
				if (rightChild == null) {
					return null
				}
			} else {
				rightChild = this.chooseBest(evaluator, currentNode, rightChild)
				if (rightChild == null) {
					return null
				}
			}
		}
		return rightChild
	}

	private fun chooseBest(evaluator: Evaluator, currentNode: Node, existing: Node?): Node? {
		val candidate: Node? = findSingleChild(evaluator, currentNode)
		if (candidate == null) {
			return null
		}
		if (existing == null) {
			return candidate
		}
		// When an earlier pick exists, the new candidate must pass canApply in mode L. The earlier
		// pick is then kept; otherwise the whole list fails.
		if (!existing!!.canApply(candidate, CompareMode.L)) {
			return null
		}
		return existing
	}
}
