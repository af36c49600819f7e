package android.core

open class CalcEditor : BaseEditor(), EditorListener {

    val history = History(null)

    fun adoptChildren(chain: Compound, node: Node, index: Int) {
        val leaf: Compound
        val child: Node
        var operator: Operator
        var operand: Node
        val childCount: Int = chain.childCount
        Preconditions.checkPlain(index <= childCount)
        if (index != childCount) {
            if (ExpressionHelper.isCompositeNode(node)) {
                leaf = node as Compound
            } else if (!ExpressionHelper.isGroupNode(node) || (node as GroupNode).isLocked) {
                leaf = Compound()
                leaf.insertOperand(0, PlaceholderNode())
                replaceNode(node, leaf)
                leaf.setOperand(0, node)
            } else {
                child = (node as GroupNode).content
                if (ExpressionHelper.isCompositeNode(child)) {
                    leaf = child as Compound
                } else {
                    leaf = Compound()
                    leaf.insertOperand(0, PlaceholderNode())
                    replaceNode(child, leaf)
                    leaf.setOperand(0, child)
                }
            }
            var i = 0
            while (i < index) {
                operator = chain.getOperator(0)
                operand = chain.getOperand(0)
                chain.removeOperatorAt(0)
                chain.removeOperand(0)
                leaf.insertOperator(i, operator)
                leaf.insertOperand(i, operand)
                i++
            }
        }
    }

    fun setNodeFlag(node: Node, flag: Boolean) {
        if (ExpressionHelper.isGroupNode(node)) {
            (node as GroupNode).setForced(flag)
        } else {
            (node as OpNode).setEnabled(flag)
        }
    }

    fun splitChildren(chain: Compound, left: Int, right: Boolean): Compound {
        var c: Compound
        var operator: Operator
        var operand: Node
        val i: Int
        val limit: Int
        if (right) {
            limit = chain.childCount
            i = left
        } else {
            limit = left
            i = 0
        }
        c = Compound()
        for (step in i until limit) {
            operand = chain.getOperand(i)
            chain.removeOperand(i)
            c.addOperand(operand)
            if (step < limit - 1) {
                operator = chain.getOperator(i)
                c.addOperator(operator)
                chain.removeOperatorAt(i)
            }
        }
        return c
    }

    fun insertChild(chain: Compound, node: Node, index: Int) {
        val childCount: Int
        val child: Compound
        var operator: Operator
        Preconditions.checkPlain(index > 0)
        childCount = chain.childCount
        if (index < childCount) {
            if (ExpressionHelper.isCompositeNode(node)) {
                child = node as Compound
            } else {
                child = Compound()
                child.insertOperand(0, PlaceholderNode())
                replaceNode(node, child)
                child.setOperand(0, node)
            }
            for (i in index until childCount) {
                operator = chain.getOperator(index - 1)
                val operand: Node = chain.getOperand(index)
                chain.removeOperatorAt(index - 1)
                chain.removeOperand(index)
                child.addOperator(operator)
                child.addOperand(operand)
            }
        }
    }

    // Walks up to the first group or single-argument operator that pairs with the given node,
    // stopping at an operator that takes more than one argument.
    private fun findAnchor(node: Node): Node? {
        Preconditions.checkPlain(ExpressionHelper.isGroupNode(node) || ExpressionHelper.isOperatorNode(node))
        val locked: Boolean = !ExpressionHelper.isGroupNode(node) || (node as GroupNode).isLocked
        val forced: Boolean = if (ExpressionHelper.isGroupNode(node)) (node as GroupNode).isForced else (node as OpNode).enabled
        Preconditions.checkPlain(locked != forced)
        var node2: Node? = node.parent
        while (node2 != null) {
            if (node2 is OpNode && !node2.isSingleArgument) {
                break
            }
            if (node2 is GroupNode) {
                if ((locked && node2.isForced) || (forced && node2.isLocked)) {
                    return node2
                }
            } else if (node2 is OpNode) {
                if (node2.isSingleArgument && ((locked && node2.enabled) || forced)) {
                    return node2
                }
            }
            node2 = node2.parent
        }
        return null
    }

    fun normalize(node: Node, flag: Boolean) {
        Preconditions.checkPlain(ExpressionHelper.isGroupNode(node) || ExpressionHelper.isOperatorNode(node))
        var current: Node? = node.getChild(0)
        do {
            if (ExpressionHelper.isCompositeNode(current)) {
                val unneededChild = current as Compound
                var childCount = unneededChild.childCount
                if (childCount > 1) {
                    val last = childCount - 1
                    // A trailing operator followed only by an empty placeholder is dropped.
                    if (unneededChild.getChild(last) is PlaceholderNode) {
                        childCount -= 2
                        if (unneededChild.getOperator(childCount) == Operator.TRAILING) {
                            if (unneededChild.getChild(last).isMarked) {
                                val previous = unneededChild.getChild(childCount)
                                setSession(previous)
                                previous.stepRightmost()
                            }
                            unneededChild.removeOperand(last)
                            unneededChild.removeOperatorAt(childCount)
                        }
                    }
                }
                // A compound holding a single operand is replaced by that operand.
                if (unneededChild.childCount == 1) {
                    Preconditions.checkPlain(unneededChild.getOperatorCount() == 0)
                    val c = unneededChild.getChild(0)
                    val currentNode: Node?
                    val status: Int
                    if (c.isMarked) {
                        currentNode = getCurrentNode()!!
                        status = currentNode.status
                    } else {
                        status = -1
                        currentNode = null
                    }
                    unneededChild.removeOperand(0)
                    replaceNode(current, c)
                    if (currentNode != null) {
                        setSession(currentNode)
                        currentNode.setStatus(status)
                    }
                    current = c
                }
            }
            if (ExpressionHelper.isGroupNode(current)) {
                val groupNode = current as GroupNode
                if (groupNode.isLocked || groupNode.isForced) {
                    if (!groupNode.isLocked || !groupNode.isForced) {
                        val anchor = findAnchor(groupNode)
                        if (anchor != null || !flag) {
                            current = if (flag) mergeNodes(
                                groupNode,
                                anchor, !groupNode.isLocked
                            ) else rotate(groupNode, anchor, !groupNode.isLocked)
                        }
                    }
                } else {
                    // A group that is neither locked nor forced is replaced by its content.
                    val content = groupNode.content
                    current = content
                    var currentNode: Node? = null
                    var status = -1
                    if (content.isMarked) {
                        currentNode = getCurrentNode()!!
                        status = currentNode.status
                    }
                    groupNode.replaceChild(PlaceholderNode())
                    replaceNode(groupNode, content)
                    if (currentNode != null) {
                        setSession(currentNode)
                        currentNode.setStatus(status)
                    }
                    if (content is Compound && content.parent != null && content.parent is Compound) {
                        mergeGroup(content, false)
                    }
                }
            } else if (ExpressionHelper.isOperatorNode(current)) {
                val opNode = current as OpNode
                if (opNode.isSingleArgument && !opNode.enabled) {
                    val anchor = findAnchor(opNode)
                    if (anchor != null || !flag) {
                        current = if (flag) mergeNodes(
                            opNode,
                            anchor,
                            false
                        ) else rotate(opNode, anchor, false)
                    }
                }
            }
            current = current!!.parent
        } while (current != null && (current !is OpNode || current.isSingleArgument))
    }

    fun rotate(node: Node, sibling: Node?, direction: Boolean): Node {
        var result: Node = node
        val node2: Node
        Preconditions.checkPlain(ExpressionHelper.isGroupNode(node) || ExpressionHelper.isOperatorNode(node))
        val z: Boolean = sibling == null || ExpressionHelper.isGroupNode(sibling) || ExpressionHelper.isOperatorNode(sibling)
        Preconditions.checkPlain(z)
        node2 = getCurrentNode()!!
        val status: Int = node2.status
        if (ExpressionHelper.isGroupNode(node) && (sibling == null || ExpressionHelper.isGroupNode(sibling))) {
            if (sibling != null) {
                if (direction) {
                    setSignFlag(sibling, false)
                    setSignFlag(node, true)
                } else {
                    setNodeFlag(sibling, false)
                    setNodeFlag(node, true)
                }
            }
            val parent = node.parent
            if (parent is Compound) {
                val children: Compound = parent
                if (direction) {
                    adoptChildren(children, node.getChild(0), children.indexOfChild(node))
                } else {
                    insertChild(children, node.getChild(0), children.indexOfChild(node) + 1)
                }
            }
        } else if (!direction && ExpressionHelper.isOperatorNode(node)) {
            val op = node as OpNode
            op.parent?.takeIf { ExpressionHelper.isCompositeNode(it) }?.let {
                val compound = it as Compound
                insertChild(compound, op.getChild(0), compound.indexOfChild(op) + 1)
            }
            if (sibling == null) {
                setNodeFlag(op, false)
            } else if (ExpressionHelper.isOperatorNode(sibling)) {
                val sibOp = sibling as OpNode
                setNodeFlag(op, sibOp.enabled)
                setNodeFlag(sibOp, false)
            } else {
                val sibGroup = sibling as GroupNode
                if (!sibGroup.isLocked) {
                    val operators = sibGroup.content
                    sibGroup.replaceChild(PlaceholderNode())
                    replaceNode(sibling, operators)
                    setNodeFlag(op, true)
                } else {
                    setNodeFlag(op, true)
                    setNodeFlag(sibGroup, false)
                }
            }
        } else if (!direction && ExpressionHelper.isGroupNode(node)
            && sibling != null && ExpressionHelper.isOperatorNode(sibling)
        ) {
            val sibOp = sibling as OpNode
            node.parent?.takeIf { ExpressionHelper.isCompositeNode(it) }?.let {
                val compound = it as Compound
                insertChild(compound, node.getChild(0), compound.indexOfChild(node) + 1)
            }
            setNodeFlag(node, sibOp.enabled)
            setNodeFlag(sibOp, false)
        } else if (!direction || !ExpressionHelper.isGroupNode(node)
            || sibling == null || !ExpressionHelper.isOperatorNode(sibling)
        ) {
            Preconditions.failEmpty()
        } else {
            val sibOp = sibling as OpNode
            if (sibOp.enabled) {
                val wrapper = GroupNode()
                wrapper.setLocked(false)
                wrapper.setForced(true)
                wrapper.replaceChild(PlaceholderNode())
                replaceNode(sibOp, wrapper)
                wrapper.replaceChild(sibOp)
            }
            node.parent?.takeIf { ExpressionHelper.isCompositeNode(it) }?.let {
                val compound = it as Compound
                insertChild(compound, sibOp, compound.indexOfChild(node) + 1)
            }
            val sibGroup = node as GroupNode
            replaceNode(node, sibGroup.content)
            setNodeFlag(sibOp, sibGroup.isForced)
            result = sibOp
        }
        setSession(node2)
        node2.setStatus(status)
        return result
    }

    fun normalizeAll(node: Node): Boolean {
        if (ExpressionHelper.isOperatorNode(node)
            && !(node as OpNode).enabled
        ) {
            normalize(node, false)
            return true
        }
        if (ExpressionHelper.isGroupNode(node)) {
            val groupNode = node as GroupNode
            if (!groupNode.isLocked || !groupNode.isForced) {
                normalize(node, false)
                return true
            }
        }
        val childCount = node.childCount
        var index = 0
        while (index < childCount) {
            if (normalizeAll(node.getChild(index))) return true
            index++
        }
        return false
    }
}
