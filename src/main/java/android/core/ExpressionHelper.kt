/*
 * Helpers for expression trees of GameNode. Predicates sort a node by its runtime kind
 * (EditableNumber, FormulaChain, GroupNode2, PlaceholderNode, GroupNode, CompositeNode, CellGrid)
 * and by its operator, recursive searches walk childCount and getChild, and further helpers order
 * cursor positions, read complex and fraction forms, and build new chains and operator nodes. A
 * FormulaChain is read as operands alternating with operators, operator i standing between
 * operands i and i+1, and operators in Operator.relations() split a chain into the sides of a
 * relation. The constant number nodes made once in init are the object's only shared state;
 * effectiveNumber, leadingCoefficient, childForOperator, operandOrConstant and combineFractions
 * can hand back those very instances, so a caller that edits a returned node edits the constant.
 * Lookups of user definitions go through BaseEditor.getInstance()'s cursor history or an
 * Evaluator, so those helpers need an editor or evaluator in place.
 */
package android.core

import java.math.BigDecimal

/**
 * A Kotlin object: a single instance, created on first use when the init block below builds the
 * constants; every member is reached through it.
 */
object ExpressionHelper {

    // callers reach the helper as Arithmetic2.instance or Arithmetic2.getInstance()
    val instance: ExpressionHelper
        /**
         * The property's getter would otherwise be named getInstance on the JVM and clash with the
         * getInstance() function below; the JvmName keeps the two signatures apart, and both
         * return the same object.
         */
        @JvmName("instanceValue") get() = this

    fun getInstance(): ExpressionHelper = this

    /**
     * The constants are public JVM fields, so Java reads them directly; they are var and assigned
     * here only in init, but any caller may reassign them, and readers such as effectiveNumber
     * then return the new node.
     */
    @JvmField
    var twoNode: EditableNumber
    @JvmField
    var halfNode: EditableNumber
    @JvmField
    var zeroNode: EditableNumber
    @JvmField
    var oneNode: EditableNumber
    @JvmField
    var tenNode: EditableNumber
    @JvmField
    var negOneNode: EditableNumber
    @JvmField
    var piNode: EditableNumber
    @JvmField
    var eNode: EditableNumber
    @JvmField
    var infinityNode: EditableNumber
    @JvmField
    var falseNode: EditableNumber
    @JvmField
    var trueNode: EditableNumber

    /**
     * Runs once, on first access to the object; each number constant goes through numberConstant,
     * so it carries both an assigned value and a decimal value, and the two boolean constants go
     * through booleanConstant.
     */
    init {
        // The values come from BigRealMath.util, so their scale is whatever that helper hands out;
        // hasNumericValue compares by compareTo, so scale does not affect matching against them.
        val util = BigRealMath.util
        // Only the two-constant takes its text through TextDecoder.decode; all constants use
        // Direction.g.
        twoNode = numberConstant(util.twoValue(), TextDecoder.decode(""), Direction.g)
        halfNode = numberConstant(util.halfValue(), "", Direction.g)
        zeroNode = numberConstant(BigDecimal.ZERO, "", Direction.g)
        oneNode = numberConstant(BigDecimal.ONE, "", Direction.g)
        tenNode = numberConstant(util.tenValue(), "", Direction.g)
        negOneNode = numberConstant(util.negOneValue(), "", Direction.g)
        piNode = numberConstant(util.piValue(), "", Direction.g)
        eNode = numberConstant(util.eValue(), "", Direction.g)
        infinityNode = numberConstant(util.infinityValue(), "", Direction.g)
        // The boolean constants are number nodes in BOOLEAN mode with values 1 and 0, which is
        // what isTrueValue and isFalseValue check.
        falseNode = booleanConstant(false, "")
        trueNode = booleanConstant(true, "")
    }

    /**
     * Orders two cursor pointers. In one node the positions decide; otherwise the common
     * ancestor's children that lead to each pointer decide, by index. Example: first under child 0
     * and second under child 2 of the common ancestor gives -1. Throws through the !! when the
     * nodes share no ancestor.
     */
    fun compareAnswers(first: CursorPointer, second: CursorPointer): Int = when {
        first.node === second.node -> compareValues(first.position, second.position)
        else -> {
            val common = findCommonAncestor(first.node, second.node)!!
            // findAncestor returns the child of common on the path down to first.node, or common
            // itself when first.node is that ancestor; the latter is no child of its own, which
            // the -1 checks below handle.
            val firstBranch = findAncestor(common, first.node)!!
            val secondBranch = findAncestor(common, second.node)!!
            val firstIndex = common.indexOfChild(firstBranch)
            val secondIndex = common.indexOfChild(secondBranch)
            when {
                // first.node holds second.node: a cursor at position 0 stands before its children,
                // so it comes first; any other position counts as after.
                firstIndex == -1 -> when {
                    first.position == 0 -> -1
                    else -> 1
                }
                // The mirror case: second.node holds first.node, so the signs are swapped.
                secondIndex == -1 -> when {
                    second.position == 0 -> 1
                    else -> -1
                }
                firstIndex < secondIndex -> -1
                firstIndex > secondIndex -> 1
                else -> {
                    // Equal branch indices would put both pointers in the same child, which
                    // contradicts common being the nearest shared ancestor;
                    // Preconditions.failEmpty is called, then 0 is returned.
                    Preconditions.failEmpty()
                    0
                }
            }
        }
    }

    /**
     * Finds the node in target's tree at the place source holds in its own tree: the child indices
     * from source's root down to source are replayed from target. Example: source is child 2 of
     * child 0 of its root, so the path is [0, 2] and the result is target.getChild(0).getChild(2).
     * target must have children at those indices.
     */
    fun transferToAncestor(source: GameNode, target: GameNode): GameNode {
        var current = source
        val path = ArrayList<Int>()
        while (true) {
            // The walk stops at the root, the first node whose parent is null; a root source gives
            // an empty path and so target itself.
            val parent = current.parent ?: break
            path.add(parent.indexOfChild(current))
            current = parent
        }
        // Indices were collected from source upward, so they are reversed to replay from the top.
        path.reverse()
        var result = target
        for (index in path) {
            result = result.getChild(index)
        }
        return result
    }

    /** The innermost grid that holds the node (a proper ancestor), null when it stands in none. */
    fun nextLiteralSibling(node: GameNode?): CellGrid? {
        // Starting at the parent means a grid passed in is never its own answer.
        var current = node?.parent
        while (current != null) {
            if (current is CellGrid) return current
            current = current.parent
        }
        return null
    }

    /**
     * The order of two cursor positions in the tree: negative when the first comes before the
     * second, zero when they are the same, positive when it comes after.
     */
    fun comparePositions(first: CursorPointer, second: CursorPointer): Int {
        // Same node: the positions alone decide.
        if (first.node === second.node) return first.position.compareTo(second.position)
        val path1 = ArrayList<GameNode>()
        var n: GameNode? = first.node
        // Each path lists the ancestors from the root down to the node, inserted at the front
        // while climbing.
        while (n != null) { path1.add(0, n); n = n.parent }
        val path2 = ArrayList<GameNode>()
        n = second.node
        while (n != null) { path2.add(0, n); n = n.parent }
        var i = 0
        // i ends as the length of the shared prefix: path1[i - 1] is the deepest common ancestor,
        // and path1[i] and path2[i] are the children under it that lead to each node.
        while (i < path1.size && i < path2.size && path1[i] === path2[i]) i++
        return when {
            // No shared root: the nodes are in different trees and are reported as equal.
            i == 0 -> 0
            // The first node holds the second: its position tells on which side of that child it stands
            i == path1.size -> if (first.position <= first.node.indexOfChild(path2[i])) -1 else 1
            // The second node holds the first: a cursor at or before the child leading to the
            // first stands before it, so the second comes first and 1 is returned. Example: the
            // path leaves second.node through child 3 and second.position is 2, so 2 <= 3 gives 1.
            i == path2.size -> if (second.position <= second.node.indexOfChild(path1[i])) 1 else -1
            else -> path1[i - 1].indexOfChild(path1[i]).compareTo(path1[i - 1].indexOfChild(path2[i]))
        }
    }

    /**
     * Returns root's child on the way up from node to root, the last node visited before root is
     * reached. Example: node x under a under root gives a. A node equal to root gives root itself,
     * and a root that is not above node gives null. Nodes are compared with equals here, not
     * identity.
     */
    fun findAncestor(root: GameNode, node: GameNode): GameNode? {
        var previous: GameNode? = node
        var current: GameNode? = node
        while (current != null && current != root) {
            val next = current.parent
            previous = current
            current = next
        }
        return when {
            // current is root only when the climb reached it; running off the top of the tree
            // leaves current null.
            current == root -> previous
            else -> null
        }
    }

    /**
     * These getters read the same fields; each returns the shared constant, so editing the
     * returned node edits the constant for every later reader.
     */
    fun getNegOneNode(): EditableNumber = negOneNode

    fun getFalseNode(): EditableNumber = falseNode

    fun getPiNode(): EditableNumber = piNode

    fun getENode(): EditableNumber = eNode

    fun getTwoNode(): EditableNumber = twoNode

    fun getZeroNode(): EditableNumber = zeroNode

    fun getHalfNode(): EditableNumber = halfNode

    fun getInfinityNode(): EditableNumber = infinityNode

    fun getTenNode(): EditableNumber = tenNode

    fun getOneNode(): EditableNumber = oneNode

    fun getTrueNode(): EditableNumber = trueNode

    /**
     * Collects first and all its ancestors, then climbs from second and returns the first node
     * found among them, the deepest node above both. Example: when first is already above second,
     * first is the answer. Null when the two share no root.
     */
    fun findCommonAncestor(first: GameNode, second: GameNode): GameNode? {
        val ancestors = LinkedHashSet<GameNode>()
        var current: GameNode? = first
        while (current != null) {
            ancestors.add(current)
            current = current.parent
        }
        current = second
        while (current != null) {
            // Membership is decided by LocaleText.instance.containsIdentity rather than by the
            // set's own contains.
            if (LocaleText.instance.containsIdentity(current, ancestors)) {
                return current
            }
            current = current.parent
        }
        return null
    }

    /** How many nodes a list holds (none for a missing list). */
    fun countNodes(nodes: List<GameNode>?): Int = nodes?.size ?: 0

    /**
     * sizeOf and countOf forward to countNodes(List), so a null list counts as 0.
     */
    fun sizeOf(nodes: List<GameNode>?): Int = countNodes(nodes)

    fun countOf(nodes: List<GameNode>?): Int = countNodes(nodes)

    /** The digits a number node holds as typed (its buffer). */
    fun numberTextOf(number: EditableNumber): CalcNumber? = number.buffer

    /**
     * Counts the node and every node beneath it, by recursion over childCount and getChild.
     * Example: a chain of two number operands gives 3. Unlike nodeSize it takes no null.
     */
    fun countNodes(node: GameNode): Int {
        var sum = 1
        val count = node.childCount
        var index = 0
        while (index < count) {
            val child = node.getChild(index)
            index++
            sum += countNodes(child)
        }
        return sum
    }

    /**
     * Whether the tree holds no unfilled slot, apart from slots allowed to stay empty. A
     * placeholder answers by its own isValueLike flag; other nodes check each child recursively.
     */
    fun isFullyResolved(node: GameNode?): Boolean {
        if (isPlaceholderNode(node)) {
            return (node as PlaceholderNode).isValueLike
        }
        // Placeholders are accepted as direct children of an operator node whose type allows empty
        // arguments, and of a grid with hasExtra set.
        var allowsPlaceholders = false
        if (isOperatorNode(node)) {
            if ((node as GroupNode2).type.allowsEmptyArguments()) {
                allowsPlaceholders = true
            }
        }
        if (isCellGrid(node)) {
            if ((node as CellGrid).hasExtra) {
                allowsPlaceholders = true
            }
        }
        // A null node throws here; isPlaceholderNode(null) is false, so null reaches this line.
        val count = node!!.childCount
        for (index in 0 until count) {
            val child = node.getChild(index)
            // A child blocks the result only when all three hold: it is not an accepted
            // placeholder, it is not resolved itself, and the node is not an operator whose
            // isSlotAllowed permits an empty slot at this index.
            if ((!allowsPlaceholders || !child.isPlaceholder()) && !isFullyResolved(child) &&
                (!isOperatorNode(node) || !(node as GroupNode2).isSlotAllowed(node.type, index))
            ) {
                return false
            }
        }
        return true
    }

    /**
     * The index, under root, of the child that leads to node; null when root is not above node.
     */
    fun commonAncestorDistance(root: GameNode, node: GameNode): Int? {
        val branch = findAncestor(root, node) ?: return null
        return root.indexOfChild(branch)
    }

    /** A plain number (a page that works on expressions has nothing to do with it). */
    fun hasNumericValue(node: GameNode?): Boolean = isNumberNode(node)

    /**
     * Matches by compareTo, so scale is ignored: a value 1.00 matches BigDecimal.ONE. Nodes that
     * are not numbers, or numbers with no value yet, give false.
     */
    fun hasNumericValue(node: GameNode?, value: BigDecimal?): Boolean {
        if (node is EditableNumber) {
            val current = node.value
            if (current != null && current.compareTo(value) == 0) {
                return true
            }
        }
        return false
    }

    /** The boolean constant true (booleanConstant(true)); isFalseValue the constant false. */
    fun isTrueValue(node: GameNode?): Boolean =
        node is EditableNumber && node.type == NodeMode.BOOLEAN && hasNumericValue(node, BigDecimal.ONE)

    /**
     * Same as isTrueValue for the value zero; a number in another mode never matches, even with
     * value 0.
     */
    fun isFalseValue(node: GameNode?): Boolean =
        node is EditableNumber && node.type == NodeMode.BOOLEAN && hasNumericValue(node, BigDecimal.ZERO)

    /** A number node of a value above zero. */
    fun isPositiveValue(node: GameNode?): Boolean = node is EditableNumber && (node.value?.signum() ?: 0) > 0

    /**
     * True for an operator node of the FRACTION type (the test isSumOperator makes) whose first
     * two children are number nodes, such as the node multiplyOperator builds from two numbers.
     */
    fun isBinaryOperatorNode(node: GameNode?): Boolean {
        if (!isSumOperator(node)) return false
        val group = node as GroupNode2
        if (!isNumberNode(group.getChild2(0))) return false
        if (!isNumberNode(group.getChild2(1))) return false
        return true
    }

    /**
     * Picks the number that carries a sign and asks it: the number itself, the first operand of a
     * number/number chain, child 0 of a number-over-number FRACTION node, or child 0 of a
     * MIXED_FRACTION node. Example: the chain -3/4 is negative through its first operand. Any
     * other node gives false.
     */
    fun isNegativeValued(node: GameNode): Boolean {
        val number: EditableNumber? = when {
            isNumberNode(node) -> node as EditableNumber
            isChoiceOp(node) -> getLeftOperand(node)
            isBinaryOperatorNode(node) -> getFirstChild(node)
            isUnaryOperatorNode(node) -> getOnlyChild(node)
            else -> null
        }
        return number != null && number.isNegative
    }

    /**
     * isZeroValued passes only number nodes in BOOLEAN mode, so this is true just for such a
     * number whose value compares equal to zero, like falseNode. A boolean number without a value
     * throws at the !!.
     */
    fun isExactZero(node: GameNode): Boolean {
        if (!isZeroValued(node)) return false
        val value = (node as EditableNumber).value!!
        return value.compareTo(BigDecimal.ZERO) == 0
    }

    /**
     * The same narrowing for one: a BOOLEAN-mode number whose value is 1, like trueNode.
     */
    fun isOneValued(node: GameNode): Boolean {
        if (!isZeroValued(node)) return false
        val number = node as EditableNumber
        number.value
        val value = number.value!!
        return value.compareTo(BigDecimal.ONE) == 0
    }

    /**
     * Preconditions.checkPlain guards the cast; the buffer is null for a number made from a value
     * alone.
     */
    fun bufferOf(node: GameNode?): CalcNumber? {
        Preconditions.checkPlain(isNumberNode(node))
        return (node as EditableNumber).buffer
    }

    /**
     * Whether a value shows a leading minus. A number or complex form is judged by its real part
     * from effectiveNumber; another chain by a number/number's first operand or by a leading unary
     * minus (an empty slot, MINUS, then more). Other nodes go through isNegativeValued.
     */
    fun isNegatedNumber(node: GameNode): Boolean {
        return when {
            // Example: 3 - 2·i has the real part 3, so the result is false.
            isCompositeNodeNumeric(node) -> isNegativeValued(effectiveNumber(node))
            isFormulaChain(node) -> when {
                isChoiceOp(node) -> isNegativeValued(getLeftOperand(node))
                else -> {
                    val chain = node as FormulaChain
                    chain.childCount >= 2 && isPlaceholderNode(chain.getOperand(0)) && chain.getOperator(0) == Operator.MINUS
                }
            }
            else -> isNegativeValued(node)
        }
    }

    /**
     * With typed digits the digit text decides, not the value; without them the value is compared
     * by compareTo, and a number with neither throws at the !!.
     */
    fun matchesValueOrText(node: GameNode?, value: BigDecimal?, text: String): Boolean {
        if (!isNumberNode(node)) return false
        val number = node as EditableNumber
        if (number.buffer != null) {
            val digits = number.buffer!!.digits.toString()
            if (number.isInExponent) {
                val buffer = number.buffer!!
                if ("${buffer.fraction}" != "") return false
            }
            return when {
                digits == text -> true
                digits.replace('-', '-', false) == text -> true
                // The typed text is also accepted with its hyphen-minus written as the U+2212
                // minus sign, so either spelling of a negative number matches.
                digits.replace('-', '\u2212', false) == text -> true
                else -> false
            }
        }
        return number.value!!.compareTo(value) == 0
    }

    /**
     * Reads a fraction as one decimal: numerator and denominator from a number-over-number
     * FRACTION node or a number/number chain, or a lone number over one; other nodes give null.
     * Example: 1 over 4 gives 0.25. A zero denominator makes BigDecimal.divide throw
     * ArithmeticException, and a missing numerator throws at the !!.
     */
    fun evaluateRatio(node: GameNode?): BigDecimal? {
        val numerator: BigDecimal?
        val denominator: BigDecimal?
        when {
            isBinaryOperatorNode(node) -> {
                numerator = getFirstChild(node).value
                denominator = getSecondChild(node).value
            }
            isChoiceOp(node) -> {
                numerator = getLeftOperand(node).value
                denominator = getRightOperand(node).value
            }
            isNumberNode(node) -> {
                numerator = numericValue(node!!)
                denominator = BigDecimal.ONE
            }
            else -> return null
        }
        // Division uses BigRealMath.util.context(), so a quotient such as 1/3 is rounded to that
        // context's precision.
        return numerator!!.divide(denominator, BigRealMath.util.context())
    }

    /**
     * Whether a number is written as one digit. With typed digits the text length decides, one
     * character plus one for a minus sign: -7 is negative with length 2 and passes, 12 fails.
     * Without typed digits the value must be a whole number within BigRealMath.util's lowerBound
     * and upperBound, both inclusive.
     */
    fun isSingleDigitLiteral(node: GameNode): Boolean {
        if (!isNumberNode(node)) return false
        val number = node as EditableNumber
        if (number.buffer != null) {
            val digits = number.buffer!!.digits.toString()
            val expectedLength = if (isNegativeValued(node)) 2 else 1
            return digits.length == expectedLength
        }
        val value = numericValue(node)
        val util = BigRealMath.util
        return value.compareTo(util.lowerBound()) >= 0 && value.compareTo(util.upperBound()) <= 0 && util.isInteger(value)
    }

    /**
     * True when the node or any node below it has satisfied set; the walk stops at the first one.
     * A null node throws.
     */
    fun containsNode(node: GameNode?): Boolean {
        if (node!!.satisfied) return true
        val count = node.childCount
        for (index in 0 until count) {
            if (containsNode(node.getChild(index))) return true
        }
        return false
    }

    fun isOneNode(node: GameNode?): Boolean =
        isNumberNode(node) && (numericValue(node!!) === BigRealMath.util.halfValue())

    fun isTen(node: GameNode?): Boolean =
        matchesValueOrText(node, BigRealMath.util.tenValue(), "")

    /**
     * This and the child accessors below check their form with Preconditions.checkPlain before
     * casting, so a caller tests the form first (isBinaryOperatorNode here).
     */
    fun getFirstChild(node: GameNode?): EditableNumber {
        Preconditions.checkPlain(isBinaryOperatorNode(node))
        return (node as GroupNode2).getChild2(0) as EditableNumber
    }

    fun isPositiveNonZero(node: GameNode?): Boolean = isZero(node) && !isOneNode(node)

    /**
     * Tests only the kind and the BOOLEAN mode, whatever the value; isExactZero and isOneValued
     * narrow it by value.
     */
    fun isZeroValued(node: GameNode?): Boolean =
        isNumberNode(node) && (node as EditableNumber).type == NodeMode.BOOLEAN

    /**
     * Throws at the !! when the number has typed digits but no value yet; valueOfNumber is the
     * variant that returns null.
     */
    fun numericValue(node: GameNode): BigDecimal {
        Preconditions.checkPlain(isNumberNode(node))
        return (node as EditableNumber).value!!
    }

    fun isTwo(node: GameNode?): Boolean =
        matchesValueOrText(node, BigRealMath.util.twoValue(), TextDecoder.decode(""))

    /**
     * Matches the FRACTION type; isFractionNode makes the same test through hasOperatorType.
     */
    fun isSumOperator(node: GameNode?): Boolean {
        if (!isOperatorNode(node)) return false
        return (node as GroupNode2).type == Operator.FRACTION
    }

    /**
     * A null list throws; an empty one gives false.
     */
    fun containsAnyNode(nodes: List<GameNode>?): Boolean {
        for (node in nodes!!) {
            if (containsNode(node)) return true
        }
        return false
    }

    /**
     * Value test by compareTo: 0.0 counts as zero, as isOne counts 1.00 as one; non-numbers and
     * numbers without value give false.
     */
    fun isZero(node: GameNode?): Boolean = hasNumericValue(node, BigDecimal.ZERO)

    fun isNumberNode(node: GameNode?): Boolean = node is EditableNumber

    fun valueOfNumber(node: GameNode): BigDecimal? {
        Preconditions.checkPlain(isNumberNode(node))
        return (node as EditableNumber).value
    }

    fun isOne(node: GameNode?): Boolean = hasNumericValue(node, BigDecimal.ONE)

    /**
     * Compares the operator node's own type; a chain's operators are not looked at.
     */
    fun hasOperatorIn(node: GameNode?, operators: Array<Operator>): Boolean {
        if (!isOperatorNode(node)) return false
        return operators.contains((node as GroupNode2).type)
    }

    /**
     * True for a PB operator node, for a bracket group holding one, or for a bracket group holding
     * a chain whose every operand is a PB node. Example: a group around PB + PB passes, a group
     * around PB + 3 does not. The loop reads the chain's operands, not its operators.
     */
    fun hasNonNegativeCount(node: GameNode): Boolean {
        if (hasOperatorType(node, Operator.PB)) return true
        if (isGroupNode(node)) {
            val inner = (node as GroupNode).getChild()
            if (hasOperatorType(inner, Operator.PB)) return true
            if (isFormulaChain(inner)) {
                val count = inner.childCount
                for (index in 0 until count) {
                    if (!hasOperatorType(inner.getChild(index), Operator.PB)) return false
                }
                return true
            }
        }
        return false
    }

    /** A fraction of two numbers (number / number). */
    fun isBinaryNumericNode(node: GameNode?): Boolean = isChoiceOp(node)

    /** A node of none of the engine's kinds (number, chain, operator, placeholder, bracket, list). */
    fun isUnknownNode(node: GameNode?): Boolean =
        node !is EditableNumber && node !is FormulaChain && node !is GroupNode2 && node !is PlaceholderNode &&
            node !is GroupNode && node !is CompositeNode

    /**
     * True for exactly number DIVIDE number, such as the chain 3/4 that buildFractionNodes makes;
     * a longer chain like 3/4/5, or one with a non-number operand, fails.
     */
    fun isChoiceOp(node: GameNode?): Boolean {
        if (node !is FormulaChain) return false
        if (node.childCount != 2) return false
        if (!isNumberNode(node.getChild(0))) return false
        if (node.getOperator(0) != Operator.DIVIDE) return false
        if (!isNumberNode(node.getChild(1))) return false
        return true
    }

    /**
     * A POWER node whose exponent, the child childForOperator picks (child 1), has value one, as
     * in x^1; isZeroOperation is the same test for x^0.
     */
    fun isUnitOperator(node: GameNode?): Boolean {
        if (!isOperatorNode(node)) return false
        val group = node as GroupNode2
        if (group.type != Operator.POWER) return false
        return isOne(childForOperator(group))
    }

    fun isZeroOperation(node: GameNode?): Boolean {
        if (!isOperatorNode(node)) return false
        val group = node as GroupNode2
        if (group.type != Operator.POWER) return false
        return isZero(childForOperator(group))
    }

    /**
     * Turns a number/number chain into a Fraction2 of the two values; buildFraction goes the other
     * way. Fails the precondition on any other node and throws in numericValue when a value is
     * missing.
     */
    fun toFraction(node: GameNode?): Fraction2 {
        Preconditions.checkPlain(isChoiceOp(node))
        val fraction = Fraction2()
        val chain = node as FormulaChain
        fraction.numerator = numericValue(chain.getOperand(0)!!)
        fraction.denominator = numericValue(chain.getOperand(1)!!)
        return fraction
    }

    /**
     * Type match of an operator node; anything else, including a chain that writes the operator
     * between operands, gives false.
     */
    fun hasOperatorType(node: GameNode?, operator: Operator): Boolean {
        if (!isOperatorNode(node)) return false
        return (node as GroupNode2).type == operator
    }

    /** True for a fraction the user entered (an operator node of the FRACTION kind). */
    fun isFractionNode(node: GameNode?): Boolean = hasOperatorType(node, Operator.FRACTION)

    /** Whether the node is a chain of terms and factors (the limit search reads such a one term by term). */
    fun isRationalTerm(node: GameNode?): Boolean = isFormulaChain(node)

    /**
     * Where [operator] stands in [node]: among the chain's own operators (TOP_LEVEL), only deeper
     * in the tree (MISPLACED), or nowhere (NONE).
     */
    fun operatorOccurrence(node: GameNode?, operator: Operator): Occurrence {
        // The top-level test reads a Compound node's own operators; the deeper test,
        // hasOperatorDeepIn, matches only operator-node types anywhere in the tree, the node
        // included, not chain operators. So a chain with the operator between its operands gives
        // TOP_LEVEL, and one where it appears only as an operator node gives MISPLACED.
        if (node is Compound) {
            for (i in 0 until node.getOperatorCount()) {
                if (node.getOperator(i) === operator) return Occurrence.TOP_LEVEL
            }
        }
        if (node != null && hasOperatorDeepIn(node, arrayOf(operator))) return Occurrence.MISPLACED
        return Occurrence.NONE
    }

    /** Whether the node holds an exponential: exp or e^ of something, or a power whose exponent has a variable. */
    fun hasExponential(node: GameNode?): Boolean {
        if (node == null) return false
        if (node is GroupNode2) {
            val type = node.type
            if (type == Operator.EXP || type == Operator.E_POWER) return true
            // Only a two-child POWER counts, child 1 being the exponent: x^2 has no variable there
            // and fails, 2^x passes.
            if (type == Operator.POWER && node.childCount == 2 && containsVariable(node.getChild(1))) return true
        }
        for (i in 0 until node.childCount) {
            if (hasExponential(node.getChild(i))) return true
        }
        return false
    }

    /** Whether the node is a number carrying more than 8 decimals (floating-point noise ExpressionUtils rounds out). */
    fun isApproximate(node: GameNode?): Boolean {
        // stripTrailingZeros drops padding first, so 1.5000000000 has scale 1 and fails, while
        // 0.123456789 has scale 9 and passes. Non-numbers and numbers without value give false.
        val value = (node as? EditableNumber)?.value ?: return false
        return value.stripTrailingZeros().scale() > 8
    }

    /** The value a result's integer parameter takes when it is sampled (SolverResultView): zero. */
    val placeholderValue: GameNode
        get() = zeroNode.copyNode(true)

    /** An empty operator node for the operator written as [name], or a function node of that name. */
    fun createOpNode(name: String): GroupNode2 {
        // OperatorDispatch.resolveFunction maps the name to an operator, or null; the new node
        // gets no children here.
        val group = GroupNode2()
        val operator = OperatorDispatch.resolveFunction(name, false, false)
        if (operator != null) {
            group.setMode(operator)
        } else {
            group.setMode(Operator.FUNCTION)
            group.setName(name)
        }
        return group
    }

    /** Whether the node is a value in polar form (r with its angle, the chain [isTcOperation] reads). */
    fun isMatrixLike(node: GameNode?): Boolean = isTcOperation(node)

    /** Whether the node is a value written in numbers only: a number, or a chain of numbers. */
    fun isValueNode(node: GameNode?): Boolean {
        // Only the operands are checked, not the operators between them, so 2 + 3 and 2/3 both
        // pass; an empty chain fails.
        if (isNumberNode(node)) return true
        if (node !is FormulaChain || node.childCount == 0) return false
        for (i in 0 until node.childCount) {
            if (!isNumberNode(node.getChild(i))) return false
        }
        return true
    }

    /** Whether the source is written as a fraction, so its page splits into numerator and denominator as it stands. */
    fun isBaseSource(node: GameNode?): Boolean = isFractionNode(node)

    /**
     * Child 1 of a number/number chain; getLeftOperand below gives child 0.
     */
    fun getRightOperand(node: GameNode?): EditableNumber {
        Preconditions.checkPlain(isChoiceOp(node))
        return (node as FormulaChain).getOperand(1) as EditableNumber
    }

    fun getLeftOperand(node: GameNode?): EditableNumber {
        Preconditions.checkPlain(isChoiceOp(node))
        return (node as FormulaChain).getOperand(0) as EditableNumber
    }

    /**
     * A variable is followed into its definition: its name is looked up in the current editor's
     * cursor history and the definition's formula is tested instead. An undefined name, or a
     * definition without formula, gives false. Needs an editor instance, since the !! throws
     * without one.
     */
    fun isDefinitionReferenceZero(node: GameNode?): Boolean {
        if (!isOperatorNode(node)) return false
        val group = node as GroupNode2
        if (isVariableNode(group)) {
            val cursor = BaseEditor.getInstance()!!.cursor!!
            val history = cursor.history
            val definition = history.lookup(group.name!!)
            if (definition != null && definition.formula != null) {
                return isDefinitionReferenceZero(definition.formula)
            }
            return false
        }
        // Any other operator node answers by its mode's isFinal(); non-operator nodes already gave
        // false.
        return group.mode.isFinal()
    }

    /**
     * A number or a number/number chain: the forms evaluateRatio reads, apart from the fraction
     * operator node.
     */
    fun isNumeric(node: GameNode): Boolean = isNumberNode(node) || isChoiceOp(node)

    /**
     * A variable node with children, as variableWithChildren builds with one placeholder per
     * argument of a definition.
     */
    fun hasChildren(node: GameNode): Boolean {
        if (!isVariableNode(node)) return false
        return node.childCount > 0
    }

    fun isCellReference(node: GameNode?): Boolean = node is CellReference

    fun getSecondChild(node: GameNode?): EditableNumber {
        Preconditions.checkPlain(isBinaryOperatorNode(node))
        return (node as GroupNode2).getChild2(1) as EditableNumber
    }

    fun isOperatorNode(node: GameNode?): Boolean = node is GroupNode2

    /**
     * A null list has size 0 and gives false; items are read through nodeAt, so no index is out of
     * range.
     */
    fun containsCellGridList(nodes: List<GameNode>?): Boolean {
        val count = sizeOfList(nodes)
        for (index in 0 until count) {
            if (containsCellGrid(nodeAt(nodes, index))) return true
        }
        return false
    }

    /**
     * With name null any variable counts; the first node that holds a match stops the scan.
     */
    fun containsVariableIn(nodes: List<GameNode>, name: String? = null): Boolean {
        for (node in nodes) {
            if (containsVariable(node, name)) return true
        }
        return false
    }

    /**
     * For a/b as a number/number chain or a number-over-number FRACTION node: true when |a| > b.
     * Example: 7/3 gives 7 > 3, true; -2/5 gives 2 > 5, false. Only a is made absolute. A side
     * without value gives false.
     */
    fun isSignificantValue(node: GameNode?): Boolean {
        if (!isChoiceOp(node) && !isBinaryOperatorNode(node)) return false
        val first = node!!.getChild(0) as EditableNumber
        val second = node.getChild(1) as EditableNumber
        if (first.value != null && second.value != null) {
            return first.value!!.abs().compareTo(second.value) > 0
        }
        return false
    }

    /**
     * True when the node or a descendant is a number with typed content. skipFunctions reaches
     * only this call: the recursion uses the default false, so only the node given is excluded
     * when its mode is one of the listed operators, not such operators deeper down.
     */
    fun containsInput(node: GameNode?, skipFunctions: Boolean = false): Boolean {
        if (skipFunctions && isOperatorNode(node)) {
            val mode = (node as GroupNode2).mode
            if (arrayOf(Operator.ca, Operator.Gd, Operator.JA, Operator.zC, Operator.SC, Operator.Tc).contains(mode)) {
                return false
            }
        }
        if (hasEnteredDigits(node)) return true
        val count = node!!.childCount
        for (index in 0 until count) {
            if (containsInput(node.getChild(index))) return true
        }
        return false
    }

    /**
     * With name null any variable in the subtree counts; otherwise only a variable with that exact
     * name. A null node throws.
     */
    fun containsVariable(node: GameNode?, name: String? = null): Boolean {
        if (isVariableNode(node)) {
            if (name == null) return true
            if ((node as GroupNode2).name == name) return true
        }
        val count = node!!.childCount
        for (index in 0 until count) {
            if (containsVariable(node.getChild(index), name)) return true
        }
        return false
    }

    /**
     * A number with a buffer that hasContent(); a number made from a value alone has no buffer and
     * gives false.
     */
    fun hasEnteredDigits(node: GameNode?): Boolean {
        if (node !is EditableNumber) return false
        if (node.buffer == null) return false
        return node.buffer!!.hasContent()
    }

    /**
     * Children of a MIXED_FRACTION node, which buildTernary fills in order: child 0
     * (getOnlyChild), child 1 (getSecondOperand) and child 2 (getThirdChild).
     */
    fun getThirdChild(node: GameNode?): EditableNumber {
        Preconditions.checkPlain(isUnaryOperatorNode(node))
        return (node as GroupNode2).getChild2(2) as EditableNumber
    }

    /**
     * True only for the MIXED_FRACTION type, whatever its children.
     */
    fun isUnaryOperatorNode(node: GameNode?): Boolean {
        if (node !is GroupNode2) return false
        return node.type == Operator.MIXED_FRACTION
    }

    /**
     * A relation chain is first cut by trimTrailingOperators; what is left must be a number or a
     * number/number chain, and not a BOOLEAN-mode number.
     */
    fun isAddable(node: GameNode?): Boolean {
        if (node == null) return false
        var target: GameNode = node
        if (hasOperatorCount(target)) {
            target = trimTrailingOperators(target)
        }
        return isNumeric(target) && !isZeroValued(target)
    }

    /**
     * Casts without a check; a non-operator node throws, and so does a nameless one at the !!.
     */
    fun variableName(node: GameNode): String {
        return (node as GroupNode2).name!!
    }

    fun getSecondOperand(node: GameNode?): EditableNumber {
        Preconditions.checkPlain(isUnaryOperatorNode(node))
        return (node as GroupNode2).getChild2(1) as EditableNumber
    }

    fun containsCellGrid(node: GameNode?): Boolean {
        if (isCellGrid(node)) return true
        val count = node!!.childCount
        for (index in 0 until count) {
            if (containsCellGrid(node.getChild(index))) return true
        }
        return false
    }

    fun hasInitialMode(node: GameNode): Boolean {
        if (isOperatorNode(node) && (node as GroupNode2).mode.isInitial()) return true
        val count = node.childCount
        for (index in 0 until count) {
            if (hasInitialMode(node.getChild(index))) return true
        }
        return false
    }

    /**
     * Applies isSignificantValue to part of a relation: with one relation, the part
     * trimTrailingOperators gives; with two, the part reduceFromFirstOperator gives, falling back
     * to the trimmed part; with none, the whole node. Three or more relations also fall to the
     * whole node, which is neither fraction form, so false.
     */
    fun isSignificantPrefix(node: GameNode): Boolean = when {
        hasSingleOperator(node) -> isSignificantValue(trimTrailingOperators(node))
        hasDoubleOperator(node) -> when {
            isSignificantValue(reduceFromFirstOperator(node)) -> true
            else -> isSignificantValue(trimTrailingOperators(node))
        }
        else -> isSignificantValue(node)
    }

    /**
     * A variable whose name ConversionRate.constantNames lists as a constant.
     */
    fun isConstantNode(node: GameNode?): Boolean {
        if (!isVariableNode(node)) return false
        return ConversionRate.constantNames.isConstantName((node as GroupNode2).name!!)
    }

    fun isVariableNode(node: GameNode?): Boolean {
        if (node !is GroupNode2) return false
        return node.type == Operator.VARIABLE
    }

    /** An operator node that applies a function (sin, log, abs, ...). */
    fun isFunctionNode(node: GameNode?): Boolean {
        if (node !is GroupNode2) return false
        return node.getMode().getCategory() == KeyCategory.FUNCTION
    }

    /**
     * A two-child chain joined by Operator.tC, the form buildFromPair produces.
     */
    fun isTcOperation(node: GameNode?): Boolean {
        if (node !is FormulaChain) return false
        if (node.childCount != 2) return false
        return node.getOperator(0) == Operator.tC
    }

    fun getOnlyChild(node: GameNode?): EditableNumber {
        Preconditions.checkPlain(isUnaryOperatorNode(node))
        return (node as GroupNode2).getChild2(0) as EditableNumber
    }

    /** Whether the node holds any variable (a page cannot show a value for it). */
    fun hasVariableNamed(node: GameNode?): Boolean = containsVariable(node)

    /**
     * Tests only the node itself, unlike the one-argument overload, which searches the whole
     * subtree for any variable.
     */
    fun hasVariableNamed(node: GameNode?, name: String): Boolean {
        if (!isVariableNode(node)) return false
        return name == (node as GroupNode2).name
    }

    /**
     * The real part a of a complex form isPrefixedSumOperand accepts. A number is its own value,
     * and i alone has none, so zeroNode. Chains of two or three operands are read by position
     * below. The result may be a shared constant, an operand of the chain itself, or a new negated
     * node.
     */
    fun effectiveNumber(node: GameNode?): EditableNumber {
        if (isNumberNode(node)) return node as EditableNumber
        if (isIdentityPair(node)) return zeroNode
        val chain = node as FormulaChain
        val count = chain.childCount
        Preconditions.checkPlain(count == 2 || count == 3)
        // Two operands joined by plus, minus or a relation hold a real part on one side; joined
        // otherwise, as in 2·i, there is none.
        if (count == 2) {
            if (isBinaryKind(chain.getOperator(0))) {
                // i comes first, so the number after it is the real part, negated after MINUS: i -
                // 3 gives -3.
                if (isIdentityPair(chain.getOperand(0))) {
                    val number = chain.getOperand(1) as EditableNumber
                    if (chain.getOperator(0) == Operator.MINUS) return negateNumber(number)
                    return number
                }
                val first = chain.getOperand(0)
                // An empty slot before the operator leaves no real part; otherwise the first
                // operand is it: 3 + i gives 3.
                if (isPlaceholderNode(first)) return zeroNode
                return first as EditableNumber
            }
            return zeroNode
        }
        // Three operands with i in the middle, as in 2·i - 5: the last operand, negated after
        // MINUS, so -5.
        if (isOperatorNode(chain.getOperand(1))) {
            Preconditions.checkPlain(isIdentityPair(chain.getOperand(1)))
            val number = chain.getOperand(2) as EditableNumber
            if (chain.getOperator(1) == Operator.MINUS) return negateNumber(number)
            return number
        }
        // Otherwise the form is a ± b·i, and a is operand 0: 3 - 2·i gives 3.
        Preconditions.checkPlain(isIdentityPair(chain.getOperand(2)))
        return chain.getOperand(0) as EditableNumber
    }

    /**
     * Picks a node for three operator types: a new empty BC node for UB, a new number ten for jc,
     * and child 0 for Od. Any other type goes to Preconditions.fail, and null!! then throws.
     */
    fun selectChildValue(group: GroupNode2): GameNode? {
        val type = group.type
        if (type == Operator.UB) return emptyOperator(Operator.BC)
        if (type == Operator.jc) return numberFromDecimal(BigDecimal.TEN)
        if (type == Operator.Od) return group.getChild2(0)
        Preconditions.fail("" + type)
        return null!!
    }

    fun containsTbOperator(node: GameNode): Boolean {
        return hasOperatorDeepIn(node, arrayOf(Operator.tb))
    }

    /**
     * Whether the node is a complex number in a written form: i alone; with two operands n·i, i ±
     * n, n ± i or an empty slot ± i; with three, n·i ± m, -i ± m or n ± m·i, n and m numbers.
     * Example: 3 + 4·i has numbers first and second, PLUS then MULTIPLY, and i last, so it passes.
     * Other lengths fail.
     */
    fun isPrefixedSumOperand(node: GameNode): Boolean {
        val unit = Operator.IMAGINARY_UNIT
        if (hasOperatorType(node, unit)) return true
        if (!isFormulaChain(node)) return false
        val chain = node as FormulaChain
        val count = chain.childCount
        if (count != 2 && count != 3) return false
        if (count == 2) {
            val first = chain.getChild(0)
            val second = chain.getChild(1)
            val operator = chain.getOperator(0)
            if (operator == Operator.MULTIPLY) {
                if (!isNumberNode(first)) return false
                if (!hasOperatorType(second, unit)) return false
            } else {
                if (operator != Operator.PLUS && operator != Operator.MINUS) return false
                if (hasOperatorType(first, unit)) {
                    if (!isNumberNode(second)) return false
                } else {
                    if (!isNumberNode(first) && !isPlaceholderNode(first)) return false
                    if (!hasOperatorType(second, unit)) return false
                }
            }
            return true
        }
        val first = chain.getChild(0)
        val second = chain.getChild(1)
        val third = chain.getChild(2)
        val firstOperator = chain.getOperator(0)
        val secondOperator = chain.getOperator(1)
        // An operator node in the middle means i stands there: before it n with MULTIPLY or an
        // empty slot with MINUS, after it plus or minus a number.
        if (second is GroupNode2) {
            if (isPlaceholderNode(first)) {
                if (chain.getOperator(0) != Operator.MINUS) return false
            } else {
                if (chain.getOperator(0) != Operator.MULTIPLY) return false
                if (!isNumberNode(first)) return false
            }
            if (!hasOperatorType(second, unit)) return false
            if (secondOperator != Operator.PLUS && secondOperator != Operator.MINUS) return false
            if (!isNumberNode(third)) return false
        } else {
            // Otherwise i must be last, after a number and MULTIPLY, and the first operand is a
            // number joined by plus or minus.
            if (!isNumberNode(first)) return false
            if (!isIdentityPair(third)) return false
            if (firstOperator != Operator.PLUS && firstOperator != Operator.MINUS) return false
            if (!isNumberNode(second)) return false
            if (chain.getOperator(1) != Operator.MULTIPLY) return false
            if (!hasOperatorType(third, unit)) return false
        }
        return true
    }

    /**
     * Plus, minus and any relation: the operators that separate the real and imaginary parts in
     * effectiveNumber and leadingCoefficient.
     */
    fun isBinaryKind(operator: Operator): Boolean {
        return operator == Operator.PLUS || operator == Operator.MINUS || Operator.relations().contains(operator)
    }

    /**
     * Accepts the IMAGINARY_UNIT operator node, and also a ROOT node whose operandOf child has the
     * value util.twoValue() and whose childForOperator child has util.tenValue().
     */
    fun isIdentityPair(node: GameNode?): Boolean {
        if (node !is GroupNode2) return false
        if (node.type == Operator.IMAGINARY_UNIT) return true
        if (node.type == Operator.ROOT) {
            val operand = operandOf(node)
            val util = BigRealMath.util
            if (!hasNumericValue(operand, util.twoValue())) return false
            if (!hasNumericValue(childForOperator(node), util.tenValue())) return false
            return true
        }
        return false
    }

    /**
     * A chain of exactly an empty slot, MINUS and a tb node.
     */
    fun isNegatedChoice(node: GameNode): Boolean {
        if (!isFormulaChain(node)) return false
        val chain = node as FormulaChain
        if (chain.childCount != 2) return false
        if (!isPlaceholderNode(chain.getChild(0))) return false
        if (!isTbNode(chain.getChild(1))) return false
        return chain.getOperator(0) == Operator.MINUS
    }

    /**
     * Puts node into the slot operatorSide names: child 1 of a POWER, child 0 of a ROOT.
     */
    fun setOperandSide(group: GroupNode2, node: GameNode) {
        group.replaceChild(operatorSide(group.type), node)
    }

    /**
     * Like hasOperatorDeepIn, but matches on the node's mode and also on a chain's own operators,
     * and takes no null.
     */
    fun hasAnyOperatorDeep(node: GameNode, operators: Array<Operator>): Boolean {
        if (isOperatorNode(node)) {
            if (operators.contains((node as GroupNode2).mode)) return true
        } else if (isFormulaChain(node)) {
            val chain = node as FormulaChain
            val operatorCount = chain.operatorCount
            for (index in 0 until operatorCount) {
                if (operators.contains(chain.getOperator(index))) return true
            }
        }
        val count = node.childCount
        for (index in 0 until count) {
            if (hasAnyOperatorDeep(node.getChild(index), operators)) return true
        }
        return false
    }

    /**
     * TOP_LEVEL when the chain itself uses the operator between operands, NESTED when a chain
     * anywhere below does, ABSENT otherwise. Only chain operators are considered, not
     * operator-node types. A null node throws.
     */
    fun findOperatorKind(node: GameNode?, operator: Operator): OperatorPlacement {
        if (hasOperatorAt(node, operator)) return OperatorPlacement.TOP_LEVEL
        val count = node!!.childCount
        for (index in 0 until count) {
            if (hasOperatorDeep(node.getChild(index), operator)) return OperatorPlacement.NESTED
        }
        return OperatorPlacement.ABSENT
    }

    /**
     * Depth-first in child order, and the expression itself is not tested: returns the first
     * operator node below it whose mode isFinal(), or null.
     */
    fun findFinalGroup(expression: GameNode): GameNode? {
        val count = expression.childCount
        for (index in 0 until count) {
            val child = expression.getChild(index)
            if (isOperatorNode(child)) {
                if ((child as GroupNode2).mode.isFinal()) return child
            }
            val found = findFinalGroup(child)
            if (found != null) return found
        }
        return null
    }

    /**
     * True when any operator node in the tree, the node included, has type jc or Od. A null node
     * throws.
     */
    fun containsSpecialOperator(node: GameNode?): Boolean {
        if (node is GroupNode2) {
            val type = node.type
            if (type == Operator.jc || type == Operator.Od) return true
        }
        val count = node!!.childCount
        for (index in 0 until count) {
            if (containsSpecialOperator(node.getChild(index))) return true
        }
        return false
    }

    /**
     * The imaginary coefficient b of a complex form, the partner of effectiveNumber: a number has
     * none, so zeroNode, and i alone gives oneNode. The result may be a shared constant, an
     * operand of the chain, or a new negated node.
     */
    fun leadingCoefficient(node: GameNode?): EditableNumber {
        if (node is EditableNumber) return zeroNode
        if (isIdentityPair(node)) return oneNode
        val chain = node as FormulaChain
        val count = chain.childCount
        Preconditions.checkPlain(count == 2 || count == 3)
        if (count == 2) {
            if (isBinaryKind(chain.getOperator(0))) {
                if (isIdentityPair(chain.getOperand(0))) return oneNode
                if (chain.getOperator(0) == Operator.MINUS) return twoNode
                return oneNode
            }
            if (chain.getOperand(0) is PlaceholderNode) return twoNode
            // In n·i the first operand is the coefficient: 5·i gives 5.
            return chain.getOperand(0) as EditableNumber
        }
        // Three operands with i in the middle (n·i ± m): a number first operand is the
        // coefficient.
        if (isOperatorNode(chain.getOperand(1))) {
            Preconditions.checkPlain(isIdentityPair(chain.getOperand(1)))
            if (chain.getOperand(0) is PlaceholderNode) {
                if (chain.getOperator(0) == Operator.MINUS) return twoNode
                return oneNode
            }
            return chain.getOperand(0) as EditableNumber
        }
        // Otherwise a ± b·i: b is operand 1, negated after MINUS, so 3 - 2·i gives -2.
        Preconditions.checkPlain(isIdentityPair(chain.getOperand(2)))
        val number = chain.getOperand(1) as EditableNumber
        if (chain.getOperator(0) == Operator.MINUS) return negateNumber(number)
        return number
    }

    /**
     * True when the tree holds i, or a ROOT node whose operandOf child is negative: a negative
     * number, or a number fraction node or number/number chain whose first number is negative.
     * Example: a ROOT over -4 gives true. A null node throws.
     */
    fun hasNegativeConstant(node: GameNode?): Boolean {
        if (node is GroupNode2) {
            val type = node.type
            if (type == Operator.IMAGINARY_UNIT) return true
            if (type == Operator.ROOT) {
                val operand = operandOf(node)
                val value: BigDecimal? = when {
                    isNumberNode(operand) -> (operand as EditableNumber).value
                    isBinaryOperatorNode(operand) -> getFirstChild(operand).value
                    isChoiceOp(operand) -> getLeftOperand(operand).value
                    else -> null
                }
                if (value != null && value.signum() == -1) return true
            }
        }
        val count = node!!.childCount
        for (index in 0 until count) {
            if (hasNegativeConstant(node.getChild(index))) return true
        }
        return false
    }

    /**
     * Matches operator-node types anywhere in the tree against the listed operators; operators
     * written between chain operands are not examined.
     */
    fun containsInfixOperator(node: GameNode): Boolean {
        return hasOperatorDeepIn(node, arrayOf(
            Operator.ca, Operator.da, Operator.Ad, Operator.wa, Operator.Gd, Operator.jA, Operator.f, Operator.d,
            Operator.JA, Operator.Kb, Operator.gA, Operator.ic, Operator.zC, Operator.Tb, Operator.DB,
            Operator.yc, Operator.SC, Operator.mb, Operator.qB, Operator.Bc, Operator.Tc, Operator.QA,
            Operator.ga, Operator.U
        ))
    }

    /**
     * Looks only at operators written between chain operands, in the node and below; operator-node
     * types are not matched. hasOperatorDeepIn is the counterpart for operator nodes.
     */
    fun hasOperatorDeep(node: GameNode?, operator: Operator): Boolean {
        if (isFormulaChain(node)) {
            val chain = node as FormulaChain
            val operatorCount = chain.operatorCount
            for (index in 0 until operatorCount) {
                if (chain.getOperator(index) == operator) return true
            }
        }
        val count = node!!.childCount
        for (index in 0 until count) {
            if (hasOperatorDeep(node.getChild(index), operator)) return true
        }
        return false
    }

    /**
     * Puts node into the slot operatorArity names: child 0 for POWER and the other listed types,
     * child 1 for ROOT.
     */
    fun setOperandArity(group: GroupNode2, node: GameNode) {
        group.replaceChild(operatorArity(group.type), node)
    }

    /**
     * Entry point with no definition visited yet.
     */
    fun referencesOperator(node: GameNode?, operators: Array<Operator>, evaluator: Evaluator): Boolean {
        return referencesOperatorIn(node, operators, evaluator, emptyList())
    }

    /**
     * Whether the tree, or the definition of any user function it calls, uses one of the operators
     * as an operator-node type. visited holds the identifiers of definitions already entered on
     * this path, so a definition that reaches itself again is not re-entered.
     */
    fun referencesOperatorIn(node: GameNode?, operators: Array<Operator>, evaluator: Evaluator, visited: List<String>): Boolean {
        if (isOperatorNode(node)) {
            for (operator in operators) {
                if ((node as GroupNode2).type == operator) return true
            }
        }
        if (isVariableNode(node)) {
            val name = (node as GroupNode2).name!!
            val definition = evaluator.findFunction(name)
            if (definition != null && definition.expression != null && !visited.contains(definition.identifier)) {
                // Each descent gets its own extended list, so sibling calls keep theirs, and two
                // uses of one function in separate branches are both searched.
                val nextVisited = visited.toMutableList()
                nextVisited.add(definition.identifier!!)
                if (referencesOperatorIn(definition.expression, operators, evaluator, nextVisited)) return true
            }
        }
        val count = node!!.childCount
        for (index in 0 until count) {
            // Children get the caller's list, not nextVisited.
            if (referencesOperatorIn(node.getChild(index), operators, evaluator, visited)) return true
        }
        return false
    }

    /**
     * Sets open on the node and, through recursion, on its subtree and on the definitions of the
     * user functions it calls, found by evaluator.findFunction. With preserveSatisfied, a node
     * whose children are all satisfied keeps its flag.
     */
    fun resolveDefinitions(node: GameNode, preserveSatisfied: Boolean, evaluator: Evaluator) {
        // A node whose children list is null is opened in either case.
        if (!preserveSatisfied || node.children == null || !node.allChildrenSatisfied()) {
            node.setOpen(true)
        }
        if (isVariableNode(node)) {
            val name = (node as GroupNode2).name!!
            val definition = evaluator.findFunction(name)
            if (definition != null && definition.expression != null) {
                resolveDefinitions(definition.expression!!, preserveSatisfied, evaluator)
            }
        }
        val count = node.childCount
        var index = 0
        while (index < count) {
            val child = node.getChild(index)
            index++
            resolveDefinitions(child, preserveSatisfied, evaluator)
        }
    }

    /**
     * Whether typed digits may stand as a DECIMAL number. Other modes, and text with a decimal
     * position set, pass. Otherwise the digit count, without spaces, thousands separators, one
     * minus and one point, must be above the context precision or more than 3 below it. Example
     * with precision 20: 16 or fewer pass, 17 to 20 fail, 21 or more pass.
     */
    fun isValidNumberText(mode: NodeMode, number: CalcNumber): Boolean {
        if (mode != NodeMode.DECIMAL) return true
        val copy = CalcNumber(number)
        if (copy.decimalPosition != -1) return true
        val digits = copy.digits.toString()
        val localeText = LocaleText.instance
        val session = AppContainer.session
        // The space character and the thousands separator come from the session, so grouping typed
        // for readability does not count as digits.
        val cleaned = localeText.removeChar(localeText.removeChar(digits, session.spaceChar), session.thousandsSeparator)
        var length = cleaned.length
        // indexOf only tells whether a sign or a point is there, so each is subtracted at most
        // once.
        if (cleaned.indexOf('-') != -1) {
            length--
        }
        if (cleaned.indexOf('.') != -1) {
            length--
        }
        var precision = BigRealMath.util.context().precision
        if (length > precision) return true
        precision -= 3
        return length < precision
    }

    /**
     * The child index operandOf reads: 0 for POWER and the types j, sd, wB and yB, 1 for ROOT, and
     * -1 for others.
     */
    fun operatorArity(operator: Operator): Int {
        return when {
            operator == Operator.POWER -> 0
            operator == Operator.j -> 0
            operator == Operator.sd -> 0
            operator == Operator.ROOT -> 1
            operator == Operator.wB -> 0
            operator == Operator.yB -> 0
            else -> -1
        }
    }

    /**
     * The imaginary value through operandOrConstant: zero for a plain number, otherwise
     * leadingCoefficient's value.
     */
    fun numericValueOfOperand(node: GameNode): BigDecimal {
        return numericValue(operandOrConstant(node))
    }

    /**
     * An operator node that is the named variable, or a POWER whose base (operandOf, child 0) is
     * that variable: x and x^2 pass for name x, while 2·x is a chain and fails.
     */
    fun isNegatedVariable(node: GameNode, name: String): Boolean {
        if (!isOperatorNode(node)) return false
        if (hasVariableNamed(node, name)) return true
        if (isOperatorNode(node)) {
            val group = node as GroupNode2
            if (group.type != Operator.POWER) return false
            if (!hasVariableNamed(operandOf(group), name)) return false
            return true
        }
        return false
    }

    /**
     * True for a number-over-number FRACTION node whose child 1 is zero, or a MIXED_FRACTION node
     * whose child 2 is zero, by the number's own isZero.
     */
    fun isZeroOperandPair(node: GameNode): Boolean {
        return when {
            isBinaryOperatorNode(node) -> getSecondChild(node).isZero
            isUnaryOperatorNode(node) -> getThirdChild(node).isZero
            else -> false
        }
    }

    /**
     * Matches operator-node types in the node and everything below; operators between chain
     * operands are not looked at. A null node throws.
     */
    fun hasOperatorDeepIn(node: GameNode?, operators: Array<Operator>): Boolean {
        if (node is GroupNode2) {
            for (operator in operators) {
                if (node.type == operator) return true
            }
        }
        val count = node!!.childCount
        for (index in 0 until count) {
            if (hasOperatorDeepIn(node.getChild(index), operators)) return true
        }
        return false
    }

    fun isCompositeNodeNumeric(node: GameNode): Boolean = isNumberNode(node) || isPrefixedSumOperand(node)

    /**
     * The value of leadingCoefficient, the imaginary coefficient; numericValue throws when that
     * number has no value.
     */
    fun numericValueOfNode(node: GameNode?): BigDecimal {
        return numericValue(leadingCoefficient(node))
    }

    // A complex number a + b·i under the names the result pages use: isNumericNode says the node
    // has that form, negateTerm gives its real part a and numberOfDecimal its coefficient b;
    // numberValueOf and imaginaryValueOf give the two values of any number (b = 0 for a real one).
    fun isNumericNode(node: GameNode): Boolean = isPrefixedSumOperand(node)

    fun negateTerm(node: GameNode): EditableNumber = effectiveNumber(node)

    fun numberOfDecimal(node: GameNode): EditableNumber = leadingCoefficient(node)

    fun numberValueOf(node: GameNode?): BigDecimal = numericValue(effectiveNumber(node))

    fun imaginaryValueOf(node: GameNode?): BigDecimal = numericValueOfNode(node)

    /**
     * The child this operator is taken with: for wB and j the shared tenNode, for yB and sd the
     * shared negOneNode, otherwise the child at operatorSide, child 1 of a POWER and child 0 of a
     * ROOT.
     */
    fun childForOperator(group: GroupNode2): GameNode {
        val mode = group.mode
        if (mode != Operator.wB && mode != Operator.j) {
            if (mode != Operator.yB && mode != Operator.sd) {
                return group.getChild2(operatorSide(mode))
            }
            return negOneNode
        }
        return tenNode
    }

    /**
     * The real and imaginary values of a complex form, in that order. Example: 3 + 4·i gives (3,
     * 4) and the number 5 gives (5, 0); rangeToExpression turns such a pair back into a node.
     */
    fun rangeOf(node: GameNode): DecimalPair {
        return DecimalPair(numericValueOfTerm(node), numericValueOfOperand(node))
    }

    /**
     * A number stands for itself; any other node is read by effectiveNumber, so it must be a form
     * that method takes.
     */
    fun asConstantOrValue(node: GameNode): GameNode {
        if (isNumberNode(node)) return node
        return effectiveNumber(node)
    }

    /**
     * Child 0 for UB and jc, child 1 for Od; any other type fails, and null!! then throws.
     */
    fun primaryOperand(group: GroupNode2): GameNode? {
        val type = group.type
        if (type != Operator.UB && type != Operator.jc) {
            if (type == Operator.Od) return group.getChild2(1)
            Preconditions.fail("" + type)
            return null!!
        }
        return group.getChild2(0)
    }

    /**
     * Looks one level deep: an operator node by its own type, a chain by its operator-node
     * operands. Operators written between chain operands do not count, and nothing lower is
     * searched.
     */
    fun hasDirectOperator(node: GameNode?, operators: Array<Operator>): Boolean {
        if (node is GroupNode2) {
            return operators.contains(node.type)
        }
        if (node is FormulaChain) {
            val count = node.childCount
            for (index in 0 until count) {
                val child = node.getChild(index)
                if (child is GroupNode2 && operators.contains(child.type)) return true
            }
        }
        return false
    }

    fun isTbNode(node: GameNode): Boolean = hasOperatorType(node, Operator.tb)

    fun containsPlaceholder(node: GameNode?): Boolean {
        if (node is PlaceholderNode) return true
        val count = node!!.childCount
        for (index in 0 until count) {
            if (containsPlaceholder(node.getChild(index))) return true
        }
        return false
    }

    /** Whether the node is an empty slot, or (deep) holds one anywhere. */
    fun hasPlaceholderOf(node: GameNode?, deep: Boolean): Boolean =
        if (deep) containsPlaceholder(node) else isPlaceholderNode(node)

    /**
     * True when a chain divides by an operator node: operator i is DIVIDE and operand i + 1 is a
     * GroupNode2, as in a / sin(x). A null node throws; non-chains and an empty chain give false.
     */
    fun hasImplicitMultiplication(node: GameNode?): Boolean {
        val count = node!!.childCount
        if (node is FormulaChain) {
            for (index in 0 until count - 1) {
                if (node.getOperator(index) == Operator.DIVIDE && isOperatorNode(node.getChild(index + 1))) return true
            }
        }
        return false
    }

    fun containsUnaryOperator(node: GameNode): Boolean {
        return hasOperatorDeepIn(node, Operator.specialFunctions())
    }

    /**
     * Only the chain's own operators count; nothing below is searched, and non-chains give false.
     */
    fun hasOperatorAt(node: GameNode?, operator: Operator): Boolean {
        if (node is FormulaChain) {
            val operatorCount = node.operatorCount
            for (index in 0 until operatorCount) {
                if (node.getOperator(index) == operator) return true
            }
        }
        return false
    }

    fun hasAnyOperatorChild(node: GameNode?, operators: Array<Operator>): Boolean {
        if (node is FormulaChain) {
            val operatorCount = node.operatorCount
            for (index in 0 until operatorCount) {
                if (operators.contains(node.getOperator(index))) return true
            }
        }
        return false
    }

    /**
     * Which child holds the operator's second part for childForOperator and setOperandSide: 1 in a
     * POWER, 0 in a ROOT, -1 for others.
     */
    fun operatorSide(operator: Operator): Int {
        return when {
            operator == Operator.POWER -> 1
            operator == Operator.ROOT -> 0
            else -> -1
        }
    }

    /**
     * Zero for a number, otherwise the imaginary coefficient: the second half of rangeOf.
     */
    fun operandOrConstant(node: GameNode): GameNode {
        if (isNumberNode(node)) return zeroNode
        return leadingCoefficient(node)
    }

    fun numericValueOfTerm(node: GameNode): BigDecimal {
        return numericValue(asConstantOrValue(node))
    }

    fun operandOf(group: GroupNode2): GameNode? {
        return group.getChild2(operatorArity(group.type))
    }

    fun anyCompoundNode(nodes: List<GameNode>): Boolean {
        for (node in nodes) {
            if (isCompoundNode(node)) return true
        }
        return false
    }

    fun effectiveValue(node: GameNode?): BigDecimal {
        return numericValue(effectiveNumber(node))
    }

    /**
     * Same walk as nextLiteralSibling: the node itself is not tested, only its ancestors.
     */
    fun findEnclosingGrid(node: GameNode): CellGrid? {
        var current = node.parent
        while (current != null) {
            if (isCellGrid(current)) return current as CellGrid
            current = current.parent
        }
        return null
    }

    /**
     * BOOLEAN-mode numbers are kept as given; every other node goes through trimTrailingOperators,
     * which casts to FormulaChain, so each such node must be a chain. A null list gives null.
     */
    fun simplifyNodes(nodes: List<GameNode>?): List<GameNode>? {
        if (nodes == null) return null
        val result = ArrayList<GameNode>()
        for (node in nodes) {
            if (isZeroValued(node)) {
                result.add(node)
                continue
            }
            result.add(trimTrailingOperators(node))
        }
        return result
    }

    /**
     * Finds the last relation among the operators (-1 when there is none) and hands its index to
     * FormulaChain.dropLeading. Example: a = b + c has operators [=, +], so the index is 0.
     * Non-chains throw at the cast.
     */
    fun trimTrailingOperators(node: GameNode?): GameNode {
        val chain = node as FormulaChain
        var index = chain.operatorCount - 1
        while (index >= 0 && !Operator.relations().contains(chain.getOperator(index))) {
            index--
        }
        return chain.dropLeading(index, true)
    }

    /**
     * Scans from the end for the last relation operator. A chain without one reaches
     * Preconditions.failEmpty, and Operator.i is then returned.
     */
    fun lastOperator(node: GameNode?): Operator {
        val chain = node!! as FormulaChain
        var index = chain.operatorCount - 1
        while (index > -1) {
            val operator = chain.getOperator(index)
            if (Operator.relations().contains(operator)) return operator
            index--
        }
        Preconditions.failEmpty()
        return Operator.i
    }

    /**
     * With no expected count, true as soon as one relation operator is found; with a count, true
     * only when the relations number exactly that many. Example: a < x < b passes with 2 and fails
     * with 1. Non-chains give false.
     */
    fun hasOperatorCount(node: GameNode?, expected: Int? = null): Boolean {
        if (!isFormulaChain(node)) return false
        val chain = node as FormulaChain
        val operatorCount = chain.operatorCount
        var found = 0
        for (index in 0 until operatorCount) {
            if (Operator.relations().contains(chain.getOperator(index))) {
                if (expected == null) return true
                found++
            }
        }
        return expected != null && expected == found
    }

    /**
     * The first relation operator from the front; without one, Preconditions.failEmpty then
     * Operator.i, as in lastOperator.
     */
    fun firstOperator(node: GameNode?): Operator {
        val chain = node!! as FormulaChain
        val operatorCount = chain.operatorCount
        for (index in 0 until operatorCount) {
            val operator = chain.getOperator(index)
            if (Operator.relations().contains(operator)) return operator
        }
        Preconditions.failEmpty()
        return Operator.i
    }

    /** A rule pattern's reference to a matched part (a CellReference). */
    fun isDerivedNode(node: GameNode?): Boolean = node is CellReference

    /** The number of nodes in the tree under the node (the node included). */
    fun nodeSize(node: GameNode?): Int {
        // The same count as countNodes(node), but a null node counts 0.
        if (node == null) return 0
        var size = 1
        for (index in 0 until node.childCount) size += nodeSize(node.getChild(index))
        return size
    }

    /** The left side of a relation chain: the operands before its first relation. */
    fun leftChildOf(node: GameNode?): GameNode {
        // The index of the first relation, or operatorCount when there is none, goes to
        // FormulaChain.reduceFrom; reduceFromFirstOperator does the same.
        val chain = node!! as FormulaChain
        var index = 0
        while (index < chain.operatorCount && !Operator.relations().contains(chain.getOperator(index))) {
            index++
        }
        return chain.reduceFrom(index, true)
    }

    /** The middle of a double relation (a < x < b): the operands between its first and last relation. */
    fun collapseSingleChild(node: GameNode?): GameNode {
        // first is the first relation and last the last one at or after it; with one relation they
        // are the same index. Both go to FormulaChain.subExpression.
        val chain = node!! as FormulaChain
        var first = 0
        while (first < chain.operatorCount && !Operator.relations().contains(chain.getOperator(first))) {
            first++
        }
        var last = chain.operatorCount - 1
        while (last > first && !Operator.relations().contains(chain.getOperator(last))) {
            last--
        }
        return chain.subExpression(first, last, true)
    }

    /** A relation whose operator gives no interval (one that is not =, <, <=, > or >=). */
    fun isInvalidNode(node: GameNode?): Boolean =
        hasOperatorCount(node, 1) && firstOperator(node) !in arrayOf(Operator.EQUAL, Operator.LESS_THAN,
            Operator.LESS_EQUAL, Operator.GREATER_THAN, Operator.GREATER_EQUAL)

    /** The operand inside a bracket node. */
    fun unwrap(node: GroupNode2): GameNode = node.getChild(0)

    /**
     * Scans the operators left to right: DIVIDE sets a flag, PLUS or MULTIPLY clears it, and an
     * IMPLICIT_MULTIPLY while it is set gives true. Example: a / b c gives true, a / b · c d
     * false. MINUS and other operators leave the flag as it is.
     */
    fun hasNestedOperatorPattern(expression: GameNode): Boolean {
        if (!isFormulaChain(expression)) return false
        val chain = expression as FormulaChain
        val operatorCount = chain.operatorCount
        var afterDivide = false
        for (index in 0 until operatorCount) {
            val operator = chain.getOperator(index)
            if (operator == Operator.DIVIDE) afterDivide = true
            if (operator == Operator.IMPLICIT_MULTIPLY && afterDivide) return true
            if (operator == Operator.PLUS || operator == Operator.MULTIPLY) afterDivide = false
        }
        return false
    }

    /**
     * Replaces only the first relation operator, in place; a chain with none reaches
     * Preconditions.failEmpty and is left as it was.
     */
    fun replaceFirstOperator(node: GameNode, operator: Operator) {
        val chain = node as FormulaChain
        val operatorCount = chain.operatorCount
        for (index in 0 until operatorCount) {
            if (Operator.relations().contains(chain.getOperator(index))) {
                chain.setOperator(index, operator)
                return
            }
        }
        Preconditions.failEmpty()
    }

    /**
     * True only when the first relation is also the last operator and the operand after it is an
     * empty slot, as in x + 1 = ▢. A relation followed by more operators gives false; a chain
     * without relation reaches Preconditions.fail.
     */
    fun endsWithOperand(node: GameNode): Boolean {
        val chain = node as FormulaChain
        val operatorCount = chain.operatorCount
        for (index in 0 until operatorCount) {
            if (Operator.relations().contains(chain.getOperator(index))) {
                if (index == operatorCount - 1) {
                    return isPlaceholderNode(chain.getOperand(index + 1))
                }
                return false
            }
        }
        Preconditions.fail("" + node + "")
        return false
    }

    /**
     * Items of a composite are tested one by one, other nodes directly; a test passes when the
     * chain's own operators include one of Operator.equationRelations().
     */
    fun hasFunctionOperand(nodes: List<GameNode>): Boolean {
        for (node in nodes) {
            if (isCompoundNode(node)) {
                val items = (node as CompositeNode).getChildren2()
                for (item in items) {
                    if (hasAnyOperatorChild(item, Operator.equationRelations())) return true
                }
                continue
            }
            if (hasAnyOperatorChild(node, Operator.equationRelations())) return true
        }
        return false
    }

    /**
     * The name of the variable before a first relation operator, as y in y = x + 1; null
     * otherwise.
     */
    fun leadingFunctionName(node: GameNode): String? {
        if (!isFormulaChain(node)) return null
        val chain = node as FormulaChain
        if (chain.operatorCount >= 1 && Operator.relations().contains(chain.getOperator(0))) {
            val first = chain.getChild(0)
            if (isVariableNode(first)) {
                return (first as GroupNode2).name
            }
        }
        return null
    }

    /**
     * Every number in the tree must pass isValidNumberText for its mode. A number without a mode
     * or buffer throws at the !!, as does a null node.
     */
    fun allNumbersValid(node: GameNode?): Boolean {
        if (isNumberNode(node)) {
            val number = node as EditableNumber
            return isValidNumberText(number.type!!, number.buffer!!)
        }
        val count = node!!.childCount
        for (index in 0 until count) {
            if (!allNumbersValid(node.getChild(index))) return false
        }
        return true
    }

    /**
     * Adds variable names in pre-order, each once, in the order first met. includeKnown false
     * leaves out names that SymbolTable contains.
     */
    fun collectVariablesInto(node: GameNode?, includeKnown: Boolean, names: MutableList<String>) {
        if (isVariableNode(node)) {
            val name = (node as GroupNode2).name!!
            if (!names.contains(name) && (includeKnown || !SymbolTable.contains(name))) {
                names.add(name)
            }
        }
        val count = node!!.childCount
        var index = 0
        while (index < count) {
            val child = node.getChild(index)
            index++
            collectVariablesInto(child, includeKnown, names)
        }
    }

    /**
     * Walks the list while it grows: each name with a definition in the current editor's history
     * adds the variables of that definition, and size is read again so the new names are expanded
     * too. Example: [f], where f's definition uses g and x, becomes [f, g, x], then g's variables
     * follow. Names are never added twice, so the walk ends.
     */
    fun expandDefinitions(names: MutableList<String>) {
        val cursor = BaseEditor.getInstance()!!.cursor!!
        var size = names.size
        var index = 0
        while (index < size) {
            val name = names[index]
            val definition = cursor.history.lookup(name)
            if (definition != null && definition.expression != null) {
                collectVariablesInto(definition.expression, true, names)
                size = names.size
            }
            index++
        }
    }

    /**
     * The same test as leadingFunctionName, without returning the name.
     */
    fun startsWithFunctionName(node: GameNode): Boolean {
        if (!isFormulaChain(node)) return false
        val chain = node as FormulaChain
        if (chain.operatorCount < 1) return false
        if (!Operator.relations().contains(chain.getOperator(0))) return false
        if (!isVariableNode(chain.getChild(0))) return false
        return true
    }

    /**
     * A two-operand chain of the form x = ▢ (EQUALS, then an empty slot) is reduced through
     * reduceFromFirstOperator; anything else comes back unchanged.
     */
    fun unwrapNegation(node: GameNode): GameNode {
        var result = node
        if (isFormulaChain(result) && result.childCount == 2) {
            val chain = result as FormulaChain
            if (chain.getOperator(0) == Operator.EQUALS && isPlaceholderNode(chain.getChild(1))) {
                result = reduceFromFirstOperator(result)
            }
        }
        return result
    }

    /**
     * Builds a new chain from the operands after the first relation, taking each through
     * copyNode(false), and stops at the next relation.
     */
    fun compactOperands(node: GameNode?): GameNode {
        val result = FormulaChain()
        val chain = node as FormulaChain
        val operatorCount = chain.operatorCount
        var start = 0
        while (start < operatorCount && !Operator.relations().contains(chain.getOperator(start))) {
            start++
        }
        for (index in start + 1 until operatorCount) {
            val target = index - start - 1
            result.insertOperand(target, chain.getOperand(index)!!.copyNode(false))
            if (Operator.relations().contains(chain.getOperator(index))) {
                break
            }
            result.insertOperator(target, chain.getOperator(index))
        }
        // One operand left: it is taken out of the temporary chain and returned alone.
        if (result.childCount == 1) {
            val only = result.getChild(0)
            result.removeOperand(0)
            return only
        }
        return result
    }

    /**
     * Looks for an operator in Operator.stateFunctions() whose argument's state, from stateOf,
     * differs from state. Such an operator decides for its whole subtree: an argument that is
     * zero, holds a negative constant, or holds a variable while its state is not State.m gives
     * false there. Other nodes pass the search to their children.
     */
    fun hasConflictingState(node: GameNode?, state: State): Boolean {
        if (isOperatorNode(node)) {
            val group = node as GroupNode2
            if (Operator.stateFunctions().contains(group.type)) {
                val argument = group.getChild(0)
                if (isZero(argument)) return false
                if (hasNegativeConstant(argument)) return false
                val argumentState = stateOf(argument)
                if (argumentState != State.m && containsVariable(argument)) return false
                return argumentState != state
            }
        }
        val count = node!!.childCount
        for (index in 0 until count) {
            if (hasConflictingState(node.getChild(index), state)) return true
        }
        return false
    }

    /**
     * State.m when the node or anything below it is an Rb operator node, State.d otherwise. A null
     * node throws.
     */
    fun stateOf(node: GameNode?): State {
        if (isOperatorNode(node)) {
            if ((node as GroupNode2).type == Operator.Rb) return State.m
        }
        val count = node!!.childCount
        for (index in 0 until count) {
            if (stateOf(node.getChild(index)) == State.m) return State.m
        }
        return State.d
    }

    fun isCompoundNode(node: GameNode?): Boolean = node is CompositeNode

    /**
     * True for a relation chain, or a composite with such an item; with ignoreIncomplete, chains
     * that endsWithOperand reports (a relation with an empty right side) do not count.
     */
    fun containsNonEmpty(node: GameNode, ignoreIncomplete: Boolean): Boolean {
        if (isCompoundNode(node)) {
            val count = node.childCount
            for (index in 0 until count) {
                val child = node.getChild(index)
                if (hasOperatorCount(child) && (!ignoreIncomplete || !endsWithOperand(child))) return true
            }
            return false
        }
        if (!hasOperatorCount(node)) return false
        return !ignoreIncomplete || !endsWithOperand(node)
    }

    /**
     * Names are gathered in a HashSet, so duplicates across lists vanish and the order of the
     * result is not defined.
     */
    fun unionVariables(lists: List<List<GameNode>>, includeKnown: Boolean): MutableList<String> {
        val names = HashSet<String>()
        for (nodes in lists) {
            names.addAll(variablesOf(nodes, includeKnown))
        }
        return names.toMutableList()
    }

    fun reduceFromFirstOperator(node: GameNode?): GameNode {
        val chain = node as FormulaChain
        val operatorCount = chain.operatorCount
        var index = 0
        while (index < operatorCount && !Operator.relations().contains(chain.getOperator(index))) {
            index++
        }
        return chain.reduceFrom(index, true)
    }

    /**
     * The null-tolerant size: 0 for no list.
     */
    fun sizeOfList(nodes: List<GameNode>?): Int {
        if (nodes != null) return nodes.size
        return 0
    }

    /**
     * Variables of all nodes through collectVariables, so definitions are expanded; the HashSet
     * drops duplicates and order.
     */
    fun variablesOf(nodes: List<GameNode>, includeKnown: Boolean): List<String> {
        val names = HashSet<String>()
        for (node in nodes) {
            names.addAll(collectVariables(node, includeKnown))
        }
        return names.toMutableList()
    }

    fun isFormulaChain(node: GameNode?): Boolean = node is FormulaChain

    fun hasSingleOperator(node: GameNode?): Boolean = hasOperatorCount(node, 1)

    fun isCellGrid(node: GameNode?): Boolean = node is CellGrid

    /** A matrix (a grid of cells): the node kinds the solvers and the number evaluation do not take. */
    fun isSpecialNode(node: GameNode?): Boolean = isCellGrid(node)

    /**
     * A relation chain that does not end in a relation followed by an empty slot: x = 3 passes, x
     * = ▢ does not, and non-relations fail.
     */
    fun isTrailingOperand(node: GameNode): Boolean {
        if (!hasOperatorCount(node)) return false
        val chain = node as FormulaChain
        val operatorCount = chain.operatorCount
        return !Operator.relations().contains(chain.getOperator(operatorCount - 1)) || !isPlaceholderNode(chain.getOperand(operatorCount))
    }

    fun getItemAt(nodes: List<GameNode>?, index: Int): GameNode? = nodeAt(nodes, index)

    /**
     * Null for a missing list, index -1, or an index past the end.
     */
    fun nodeAt(nodes: List<GameNode>?, index: Int): GameNode? {
        if (nodes != null && index != -1 && index < nodes.size) {
            return nodes[index]
        }
        return null
    }

    fun operatorOf(node: GameNode?): Operator = firstOperator(node)

    /**
     * One-based label: index 0 gives 1.
     */
    fun labelFor(index: Int): String = "" + (index + 1)

    /**
     * Variables of node first, then those reached through definitions; needs an editor instance
     * for expandDefinitions.
     */
    fun collectVariables(node: GameNode?, includeKnown: Boolean): List<String> {
        val names = ArrayList<String>()
        collectVariablesInto(node, includeKnown, names)
        expandDefinitions(names)
        return names
    }

    fun isPlainExpression(node: GameNode): Boolean {
        return !hasNegativeConstant(node) && !containsVariable(node) && !containsCellGrid(node) && !containsTbOperator(node)
    }

    /**
     * Joins left and right with EQUALS through buildOperatorNode, which moves chain operands into
     * the new chain.
     */
    fun sumOf(left: GameNode?, right: GameNode): GameNode {
        return replaceOperatorNode(left, Operator.EQUALS, right)
    }

    /**
     * True for a relation chain that trimTrailingOperators does not reduce to an empty slot and
     * whose first relation is in Operator.equationRelations(); isCompleteEquation below asks for
     * EQUALS instead.
     */
    fun endsWithSplitOperator(node: GameNode): Boolean {
        return hasOperatorCount(node) && !isPlaceholderNode(trimTrailingOperators(node)) &&
            Operator.equationRelations().contains(firstOperator(node))
    }

    fun isPlaceholderNode(node: GameNode?): Boolean = node is PlaceholderNode

    fun isCompleteEquation(node: GameNode): Boolean {
        return hasOperatorCount(node) && !isPlaceholderNode(trimTrailingOperators(node)) && firstOperator(node) == Operator.EQUALS
    }

    /**
     * The chain name = node, with a new variable node on the left.
     */
    fun buildVariableSum(name: String?, node: GameNode): GameNode {
        return sumOf(variableOf(name), node)
    }

    fun replaceOperatorNode(left: GameNode?, operator: Operator, right: GameNode): GameNode {
        return buildOperatorNode(left, operator, right)
    }

    fun hasDoubleOperator(node: GameNode?): Boolean = hasOperatorCount(node, 2)

    fun isPlainValue(node: GameNode): Boolean {
        return !containsVariable(node) && !containsCellGrid(node)
    }

    fun isValve(node: GameNode?): Boolean = node is Valve

    fun isPrecededByComposite(node: GameNode): Boolean {
        return isCompoundNode(node.parent)
    }

    fun isGroupNode(node: GameNode?): Boolean = node is GroupNode

    /** A node of one operand in brackets (a group), as the symbol lookup names it. */
    fun isUnaryNode(node: GameNode?): Boolean = isGroupNode(node)

    /** A list of values, as the symbol lookup names it. */
    fun isListNode(node: GameNode?): Boolean = isList(node)

    /** A node in parentheses (an operator node of the PARENTHESES kind). */
    fun isWrappedGroup(node: GameNode?): Boolean = node is GroupNode2 && node.type == Operator.PARENTHESES

    /** The first operand of a bracket, a function or a power; a node without operands itself. */
    fun unwrapGroup(node: GameNode): GameNode {
        if (node is GroupNode) return node.getChild()
        if (node is GroupNode2 && node.childCount > 0) return node.getChild(0)
        return node
    }

    fun createOperator(operator: Operator, operand: GameNode): GroupNode2 = buildNode(operator, operand)

    fun cloneNode(node: GameNode): GameNode = node.copyNode(true)

    /**
     * Null counts as a leaf.
     */
    fun isLeafNode(node: GameNode?): Boolean = node == null || node.childCount == 0

    /** A call of a user-defined function. */
    fun isFunctionCall(node: GameNode?): Boolean = node is GroupNode2 && node.type == Operator.FUNCTION_CALL

    /** Nothing to work on: a number, a variable or an empty slot. */
    fun isTrivial(node: GameNode?): Boolean = isNumberNode(node) || isVariableNode(node) || isPlaceholderNode(node)

    /**
     * Null or an empty slot.
     */
    fun isNullNode(node: GameNode?): Boolean = node == null || isPlaceholderNode(node)

    /** A node whose evaluation failed (of the INVALID kind). */
    fun isUndefinedNode(node: GameNode?): Boolean = node == null || hasOperatorType(node, Operator.INVALID)

    fun isUndefined(node: GameNode?): Boolean = isUndefinedNode(node)

    /**
     * A missing or empty list, or one whose first value is undefined; later values are not
     * checked.
     */
    fun isUndefined(nodes: List<GameNode>?): Boolean = nodes == null || nodes.isEmpty() || isUndefinedNode(nodes[0])

    /**
     * getOrNull makes any out-of-range index give null.
     */
    fun itemAt(nodes: List<GameNode>?, index: Int): GameNode? = nodes?.getOrNull(index)

    fun getChildNode(nodes: List<GameNode>?, index: Int): GameNode? = itemAt(nodes, index)

    fun firstNode(nodes: List<GameNode>?): GameNode? = firstOfList(nodes)

    /** A page's values as one node: the first of them (the page shows its first value). */
    fun unwrap(nodes: List<GameNode>?): GameNode? = firstOfList(nodes)

    /** A copy's evaluation handed back to the node it was copied from (its values, status and open flag). */
    fun copyAttributes(from: GameNode, to: GameNode) = to.copyStateFrom(from)

    /** An expression of operators, which a transforming (expanding) evaluation may rewrite. */
    fun isTransformable(node: GameNode?): Boolean = isExpression(node)

    /** The values of an evaluation as one node (a typed number's parsed expression): [unwrap]. */
    fun simplify(nodes: List<GameNode>?): GameNode? = unwrap(nodes)

    /** An expression of operators (an operator node or a chain), not a plain number or name. */
    fun isExpression(node: GameNode?): Boolean = isOperatorNode(node) || isFormulaChain(node)

    /** A node that decides itself whether a number matches it approximately ([MatchableNode]). */
    fun isMatchable(node: GameNode?): Boolean = node is MatchableNode

    /** An evaluation's values that all stand (there is at least one, and each is valid). */
    fun isValid(nodes: List<GameNode>?): Boolean = !nodes.isNullOrEmpty() && nodes.all { it.isValid() }

    fun isTerminal(node: GameNode?): Boolean = node != null && node.isTerminal()

    /** A list of one item, which stands for the item itself. */
    fun isFlattenable(node: GameNode?): Boolean = isList(node) && node!!.childCount == 1

    /**
     * Any node with exactly one child is replaced by that child; nodes with none or several stay.
     */
    fun unwrapIfSingleton(node: GameNode): GameNode = if (node.childCount == 1) node.getChild(0) else node

    fun getNumberValue(node: GameNode): BigDecimal = numericValue(node)

    /** A list of several terms (a composite node). */
    fun isSumNode(node: GameNode?): Boolean = node is CompositeNode

    /**
     * == on BigDecimal uses equals, which also compares scale, so the value must match
     * infinityNode's exactly, scale included.
     */
    fun isInfinityNode(node: GameNode?): Boolean = isNumberNode(node) && valueOfNumber(node!!) == infinityNode.value

    /** A variable as the program recognises it (a variable node). */
    fun isRecognisedVariable(node: GameNode?): Boolean = isVariableNode(node)

    /** The node simplified by the default engine request. */
    fun simplifyNode(node: GameNode): GameNode = Evaluator.DEFAULT.simplify(node, true)

    // Relations: chains whose operators are all comparisons (a = b, a < b < c)

    fun isRelation(node: GameNode?): Boolean {
        // A chain whose operators are all relations; a chain without operators fails. Example: a =
        // b < c passes, a = b + c fails.
        if (node !is FormulaChain || node.getOperatorCount() == 0) return false
        for (index in 0 until node.getOperatorCount()) {
            if (!Operator.relations().contains(node.getOperator(index))) return false
        }
        return true
    }

    /** A relation, with the given number of comparison signs where [operators] is not 0. */
    fun isEquation(node: GameNode?, operators: Int = 0): Boolean =
        isRelation(node) && (operators == 0 || (node as FormulaChain).getOperatorCount() == operators)

    /** An equation that names a variable on its left (x = ...). */
    fun isVariableWrapper(node: GameNode?): Boolean =
        isEquation(node, 1) && isVariableNode((node as FormulaChain).getOperand(0))

    /**
     * The name in x = ...; null for anything else.
     */
    fun wrapperVariable(node: GameNode?): String? =
        if (isVariableWrapper(node)) ((node as FormulaChain).getOperand(0) as GroupNode2).name else null

    /**
     * getOperator and getFirstOperator both read operator 0; like the operand readers below they
     * cast without a check.
     */
    fun getOperator(node: GameNode): Operator = (node as FormulaChain).getOperator(0)

    fun getFirstOperator(node: GameNode): Operator = (node as FormulaChain).getOperator(0)

    fun getSecondOperator(node: GameNode): Operator = (node as FormulaChain).getOperator(1)

    fun getFirstOperand(node: GameNode): GameNode = (node as FormulaChain).getOperand(0)

    fun getMiddleOperand(node: GameNode): GameNode = (node as FormulaChain).getOperand(1)

    fun getLastOperand(node: GameNode): GameNode = (node as FormulaChain).getOperand(node.childCount - 1)

    /** The relation left op right; where right is a chain already, left and op go in front of it. */
    fun combine(left: GameNode, operator: Operator, right: GameNode): GameNode {
        // Works on copyNode(false) results, not on left and right themselves. Example: left x,
        // EQUAL and right a + b give x = a + b; a right side that is itself a relation, a < b,
        // gives x = a < b.
        val chain = if (right is FormulaChain) right.copyNode(false) as FormulaChain else FormulaChain().also { it.addOperand(right.copyNode(false)) }
        chain.insertOperand(0, left.copyNode(false))
        chain.insertOperator(0, operator)
        return chain
    }

    fun relation(left: GameNode, operator: Operator, right: GameNode): GameNode = combine(left, operator, right)

    /** The equation first = second. */
    fun makePair(first: GameNode?, second: GameNode): GameNode = combine(first ?: PlaceholderNode(), Operator.EQUAL, second)

    fun isChain(node: GameNode?): Boolean = isFormulaChain(node)

    fun isPlain(node: GameNode?): Boolean = node != null && isPlainExpression(node)

    /** A list of values (a compound node). */
    fun isList(node: GameNode?): Boolean = node is CompositeNode

    /** A matrix of one row or one column. */
    fun isVector(node: GameNode?): Boolean =
        node is CellGrid && (node.getRowCount() == 1 || node.getColumnCount() == 1)

    fun firstOfList(nodes: List<GameNode>?): GameNode? {
        return nodeAt(nodes, 0)
    }

    /**
     * The state of the argument of the first operator from Operator.stateFunctions() met in
     * pre-order. An operator whose argument is zero gives null for its subtree, and the search
     * goes on with the next sibling. Null when none is found; a null node throws.
     */
    fun operatorStateOf(node: GameNode?): State? {
        if (isOperatorNode(node)) {
            val group = node as GroupNode2
            if (Operator.stateFunctions().contains(group.type)) {
                val argument = group.getChild(0)
                if (isZero(argument)) return null
                return stateOf(argument)
            }
        }
        val count = node!!.childCount
        for (index in 0 until count) {
            val state = operatorStateOf(node.getChild(index))
            if (state != null) return state
        }
        return null
    }

    /**
     * high tC low, the two-operand form isTcOperation accepts.
     */
    fun buildFromPair(pair: DecimalPair2): GameNode {
        val chain = FormulaChain()
        chain.insertOperand(0, numberFromDecimal(pair.high))
        chain.insertOperator(0, Operator.tC)
        chain.insertOperand(1, numberFromDecimal(pair.low))
        return chain
    }

    // Splits the chain at every composite child: the operands before it become their own entry,
    // the composite's items are appended, and whatever remains of the chain is added last.
    fun normaliseComposite(chain: FormulaChain): CompositeNode {
        // Example: a + L + b with L the composite [p, q] becomes [a, p, q, b]; the chain is
        // changed in place as its operands move out.
        val composite = CompositeNode()
        var count = chain.childCount
        var index = 0
        while (index < count) {
            val child = chain.getChild(index)
            if (isCompoundNode(child)) {
                // Operands before the composite move into a prefix chain, always taken from index
                // 0, with the operators between them.
                if (index > 0) {
                    val prefix = FormulaChain()
                    var prefixNode: GameNode = prefix
                    var moved = 0
                    var remaining = index
                    while (moved < index) {
                        val first = chain.getChild(0)
                        chain.removeOperand(0)
                        prefix.insertOperand(moved, first)
                        if (remaining > 1) {
                            prefix.insertOperator(moved, chain.getOperator(0))
                        }
                        // Each pass removes chain operator 0, the one after the moved operand; it
                        // went into the prefix only when another prefix operand follows, so the
                        // operator joining the prefix to the composite is dropped.
                        chain.removeOperatorAt(0)
                        count--
                        moved++
                        remaining--
                    }
                    // A prefix of one operand goes in bare.
                    if (prefixNode.childCount == 1) {
                        prefixNode = prefixNode.getChild(0)
                    }
                    composite.addChild(prefixNode)
                    // remaining is 0 by now, which is where the composite stands once the prefix
                    // has left.
                    index = remaining
                }
                chain.removeOperand(index)
                // The operator after the composite goes too, unless the composite is the last
                // operand.
                if (index < count - 1) {
                    chain.removeOperatorAt(index)
                }
                count--
                appendFlattened(composite, child)
                continue
            }
            index++
        }
        // Two or more operands left: the remaining chain is added as one item; a single one is
        // taken out and added bare; none adds nothing.
        if (count > 1) {
            composite.addChild(chain)
            return composite
        }
        if (count == 1) {
            val only = chain.getChild(0)
            chain.removeOperand(0)
            composite.addChild(only)
        }
        return composite
    }

    /**
     * Builds a complex number from parts: a + b·i, a alone, b·i, or zeroNode when both are missing
     * or zero. Example: 3 and 0 give the node 3 itself. The given nodes are inserted by
     * insertOperand or returned directly.
     */
    fun combineFractions(real: EditableNumber?, imaginary: EditableNumber?): GameNode {
        val realEmpty = real == null || isZero(real)
        val imaginaryEmpty = imaginary == null || isZero(imaginary)
        // The shared constant is returned here.
        if (realEmpty && imaginaryEmpty) return zeroNode
        if (!realEmpty && !imaginaryEmpty) {
            val chain = FormulaChain()
            chain.insertOperand(0, real!!)
            chain.insertOperator(0, Operator.PLUS)
            chain.insertOperand(1, imaginary!!)
            chain.insertOperator(1, Operator.MULTIPLY)
            val unit = GroupNode2()
            unit.setMode(Operator.IMAGINARY_UNIT)
            chain.insertOperand(2, unit)
            return chain
        }
        if (!realEmpty) return real!!
        val chain = FormulaChain()
        chain.insertOperand(0, imaginary!!)
        chain.insertOperator(0, Operator.MULTIPLY)
        val unit = GroupNode2()
        unit.setMode(Operator.IMAGINARY_UNIT)
        chain.insertOperand(1, unit)
        return chain
    }

    /**
     * A new node is built from number; when number has typed digits their sign is toggled, and
     * when it has a value that is negated too, so text and value agree. Example: a typed 2.5
     * becomes -2.5 in both.
     */
    fun negateNumber(number: EditableNumber): EditableNumber {
        val negated = EditableNumber(number, false, false)
        if (number.buffer != null) {
            negated.toggleSign()
        }
        val value = number.value
        if (value != null) {
            negated.assignValue(value.negate(), false)
        }
        return negated
    }

    /**
     * Joins left and right with operator into one new flat chain. A chain on either side gives up
     * its operands and operators in order, so a + b joined by PLUS to c · d gives a + b + c · d.
     * Operands are moved, their parent link cleared first; a non-chain side is added whole. A null
     * side throws.
     */
    fun buildOperatorNode(left: GameNode?, operator: Operator, right: GameNode?): FormulaChain {
        val chain = FormulaChain()
        var start = 0
        if (isFormulaChain(left)) {
            val count = left!!.childCount
            for (index in 0 until count) {
                val child = left.getChild(index)
                child.setParent(null)
                chain.addOperand(child)
                if (index < count - 1) {
                    chain.addOperator((left as FormulaChain).getOperator(index))
                }
            }
        } else {
            chain.addOperand(left!!)
        }
        var joiningOperator = operator
        if (isFormulaChain(right)) {
            // When the right side starts with a unary minus, that minus turns into the join: a
            // PLUS (-b) becomes a - b, and a MINUS (-b) becomes a + b.
            if (joiningOperator == Operator.PLUS || joiningOperator == Operator.MINUS) {
                val rightChain = right as FormulaChain
                // A leading unary minus on the right side is folded into the joining operator.
                if (rightChain.childCount >= 2 && isPlaceholderNode(rightChain.getChild(0)) &&
                    rightChain.getOperator(0) == Operator.MINUS
                ) {
                    joiningOperator = if (joiningOperator == Operator.PLUS) Operator.MINUS else Operator.PLUS
                    // start = 1 skips the empty slot; operator 0, the unary MINUS, goes with it,
                    // since operators are added only after each operand taken.
                    start = 1
                }
            }
        }
        chain.addOperator(joiningOperator)
        if (isFormulaChain(right)) {
            val count = right!!.childCount
            for (index in start until count) {
                val child = right.getChild(index)
                child.setParent(null)
                chain.addOperand(child)
                if (index < count - 1) {
                    chain.addOperator((right as FormulaChain).getOperator(index))
                }
            }
            return chain
        }
        chain.addOperand(right!!)
        return chain
    }

    /**
     * Assigns the value through newNumber and again through setDecimalValue, as each constant in
     * init gets it.
     */
    fun numberConstant(decimal: BigDecimal, selection: String, direction: Direction): EditableNumber {
        val number = newNumber(decimal, selection, direction)
        number.setDecimalValue(decimal)
        return number
    }

    /** A term written coefficient times factor: a chain of two operands joined by a multiplication, the first a number. */
    fun isCoefficientForm(node: GameNode?): Boolean =
        node is FormulaChain && node.childCount == 2 && node.getOperator(0) == Operator.MULTIPLY && isNumberNode(node.getChild(0))

    /** Such a term's coefficient: its number. */
    fun coefficientOf(node: GameNode): GameNode = node.getChild(0)

    /** Such a term's exponent: the power its factor is raised to (one for a factor that is no power). */
    fun exponentOf(node: GameNode): GameNode {
        // Child 1 of a coefficient form is the factor; a two-child POWER factor gives its child 1
        // as the exponent, any other factor the shared oneNode. Example: 3·x^2 gives 2, 3·x gives
        // 1.
        val factor = node.getChild(1)
        if (factor is GroupNode2 && factor.mode == Operator.POWER && factor.childCount == 2) return factor.getChild(1)
        return oneNode
    }

    /**
     * The value of a request's job (the node a [History] or [Evaluator.prepare] gave it): its first value,
     * null where there is no job or no value.
     */
    fun evaluateNode(request: Evaluator?): GameNode? {
        val node = request?.getExpression() ?: return null
        return firstOfList(request.evaluate(node))
    }

    /** A value the editor cannot take a difference or sum with (BaseEditor's moves between results): none, or undefined. */
    fun isSignificantDifference(node: GameNode?): Boolean = isUndefinedNode(node)

    /** A stack editor's number of the given value and text; the editor's mode does not change it (decimal, as the constants). */
    fun createNumber(decimal: BigDecimal, text: String, mode: CalcMode2?): EditableNumber = numberConstant(decimal, text, Direction.g)

    fun textNumber(text: String, direction: Direction): EditableNumber {
        return EditableNumber(text, direction)
    }

    /**
     * Moves the items of an inner composite to the end of composite in order, always taking index
     * 0, so the inner composite ends empty; any other node is added as one item.
     */
    fun appendFlattened(composite: CompositeNode, node: GameNode) {
        if (isCompoundNode(node)) {
            val inner = node as CompositeNode
            val size = inner.getChildren2().size
            var index = 0
            while (index < size) {
                val first = inner.getChild3(0)
                inner.removeChildAt(0)
                index++
                composite.addChild(first)
            }
            return
        }
        composite.addChild(node)
    }

    /**
     * Builds the number/number chain that toFraction reads back, with new number nodes from the
     * two values.
     */
    fun buildFraction(fraction: Fraction2): FormulaChain {
        return buildFractionNodes(numberFromDecimal(fraction.numerator), numberFromDecimal(fraction.denominator))
    }

    fun newNumber(decimal: BigDecimal, selection: String, direction: Direction): EditableNumber {
        val number = EditableNumber(selection, direction)
        number.assignValue(decimal, false)
        return number
    }

    /**
     * The digits text is appended to a new CalcNumber buffer, the mode set to BOOLEAN, and the
     * value set to 1 for true and 0 for false.
     */
    fun booleanConstant(z: Boolean, digits: String): EditableNumber {
        val number = EditableNumber(z)
        val buffer = CalcNumber()
        buffer.digits.append(digits)
        number.setState(NodeMode.BOOLEAN, buffer, false)
        number.setDecimalValue(if (z) BigDecimal.ONE else BigDecimal.ZERO)
        return number
    }

    fun emptyNumber(): EditableNumber {
        return EditableNumber(Direction.g)
    }

    /**
     * A number built from a value; flagged goes to setFlagged.
     */
    fun numberFromDecimal(decimal: BigDecimal, flagged: Boolean = false): EditableNumber {
        val number = EditableNumber(decimal)
        number.setFlagged(flagged)
        return number
    }

    /**
     * Number DIVIDE number, the chain isChoiceOp accepts.
     */
    fun buildFractionNodes(numerator: EditableNumber, denominator: EditableNumber): FormulaChain {
        val chain = FormulaChain()
        chain.insertOperand(0, numerator)
        chain.insertOperator(0, Operator.DIVIDE)
        chain.insertOperand(1, denominator)
        return chain
    }

    /**
     * Climbs proper ancestors only: true at the first operator node whose mode isScope(), false on
     * reaching the root.
     */
    fun hasAncestorOperator(node: GameNode): Boolean {
        val parent = node.parent ?: return false
        if (isOperatorNode(parent) && (parent as GroupNode2).mode.isScope()) return true
        return hasAncestorOperator(parent)
    }

    /**
     * The inverse of rangeOf: (3, 4) gives 3 + 4·i, (3, 0) gives 3, and (0, 0) the shared
     * zeroNode.
     */
    fun rangeToExpression(pair: DecimalPair): GameNode {
        return combineFractions(numberFromDecimal(pair.first), numberFromDecimal(pair.second))
    }

    /**
     * MIXED_FRACTION with whole, numerator and denominator at children 0, 1 and 2, read back by
     * getOnlyChild, getSecondOperand and getThirdChild.
     */
    fun buildTernary(whole: EditableNumber, numerator: EditableNumber, denominator: EditableNumber): GroupNode2 {
        return buildNode(Operator.MIXED_FRACTION, whole, numerator, denominator)
    }

    /**
     * A FRACTION node of two numbers, the form isBinaryOperatorNode accepts.
     */
    fun multiplyOperator(numerator: EditableNumber, denominator: EditableNumber): GroupNode2 {
        return buildNode(Operator.FRACTION, numerator, denominator)
    }

    /**
     * Builds a new tree in which each variable called name becomes its own copy of replacement.
     * Example: x by 2 in x^2 + x gives 2^2 + 2. A variable of that name with arguments is replaced
     * whole. Numbers and empty slots are copied; other node kinds reach Preconditions.fail.
     */
    fun substituteVariable(node: GameNode?, name: String, replacement: GameNode?): GameNode {
        if (hasVariableNamed(node, name)) {
            return replacement!!.copyNode(false)
        }
        if (!isNumberNode(node) && !isPlaceholderNode(node)) {
            // A bracket group keeps its locked and forced flags; only child 0 is substituted.
            if (isGroupNode(node)) {
                val inner = substituteVariable(node!!.getChild(0), name, replacement)
                val group = GroupNode()
                val source = node as GroupNode
                group.setLocked2(source.isLocked)
                group.setForced(source.isForced)
                group.replaceChild(inner)
                return group
            }
            // Operator nodes are rebuilt from name and type, with each child substituted.
            if (isOperatorNode(node)) {
                val group = GroupNode2()
                val source = node as GroupNode2
                group.setName(source.name)
                group.setMode(source.type)
                val count = source.childCount
                for (index in 0 until count) {
                    group.insertChild2(index, substituteVariable(source.getChild(index), name, replacement))
                }
                return group
            }
            if (isFormulaChain(node)) {
                val chain = FormulaChain()
                val count = node!!.childCount
                for (index in 0 until count) {
                    chain.addOperand(substituteVariable(node.getChild(index), name, replacement))
                    if (index < count - 1) {
                        chain.addOperator((node as FormulaChain).getOperator(index))
                    }
                }
                return chain
            }
            // Composites, grids and other kinds end here; null!! then throws.
            Preconditions.fail("" + node)
            return null!!
        }
        return node!!.copyNode(false)
    }

    /**
     * A GroupNode2 with only its mode set and no children.
     */
    fun emptyOperator(operator: Operator): GroupNode2 {
        val group = GroupNode2()
        group.setMode(operator)
        return group
    }

    /**
     * Children are inserted at indices 0, 1 and 2 in argument order; the other buildNode overloads
     * follow the same pattern for one, two, four or a list of children.
     */
    fun buildNode(operator: Operator, first: GameNode, second: GameNode, third: GameNode): GroupNode2 {
        val group = GroupNode2()
        group.setMode(operator)
        group.insertChild2(0, first)
        group.insertChild2(1, second)
        group.insertChild2(2, third)
        return group
    }

    /**
     * Copies state from source to target node by node, walking target's children, so source needs
     * a child at each index target has. Both must be non-null.
     */
    fun copyStructure(source: GameNode?, target: GameNode?) {
        target!!.copyStateFrom(source)
        val count = target.childCount
        for (index in 0 until count) {
            copyStructure(source!!.getChild(index), target.getChild(index))
        }
    }

    fun buildNode(operator: Operator, first: GameNode): GroupNode2 {
        val group = GroupNode2()
        group.setMode(operator)
        group.insertChild2(0, first)
        return group
    }

    /**
     * Splices nested lists into composite in place: a chain item is first normalised into a
     * composite, and a composite item is replaced by its own items in order. Example: [a, b + L]
     * with L = [p, q] becomes [a, b, p, q].
     */
    fun flattenSums(composite: CompositeNode) {
        var count = composite.childCount
        var index = 0
        while (index < count) {
            var child = composite.getChild(index)
            if (isFormulaChain(child)) {
                child = normaliseComposite(child as FormulaChain)
                composite.replaceChildAt(index, child)
            }
            // count follows the list size and index moves past the items spliced in, so they are
            // not visited again.
            if (isCompoundNode(child)) {
                count--
                composite.removeChildAt(index)
                val innerCount = child.childCount
                var moved = 0
                while (moved < innerCount) {
                    val first = child.getChild(0)
                    (child as CompositeNode).removeChildAt(0)
                    composite.insertChild3(index, first)
                    count++
                    moved++
                    index++
                }
                // index already stands on the next child
                continue
            }
            index++
        }
    }

    /** A variable node without a name (a free unknown, VariableNameValidator). */
    fun variableOf(): GroupNode2 = variableOf(null)

    /**
     * A VARIABLE node named by the argument, with no children; variableOf() leaves the name null.
     */
    fun variableOf(codePoint: String?): GroupNode2 {
        val group = emptyOperator(Operator.VARIABLE)
        group.setName(codePoint)
        return group
    }

    fun buildNode(operator: Operator, first: GameNode, second: GameNode, third: GameNode, fourth: GameNode): GroupNode2 {
        val group = GroupNode2()
        group.setMode(operator)
        group.insertChild2(0, first)
        group.insertChild2(1, second)
        group.insertChild2(2, third)
        group.insertChild2(3, fourth)
        return group
    }

    fun operatorNode(operator: Operator, first: GameNode, second: GameNode): GroupNode2 = buildNode(operator, first, second)

    /** The substitution of a variable between two bounds ([f] from lower to upper in x): its operator node. */
    fun buildSubstitution(operator: Operator, lower: GameNode, upper: GameNode, body: GameNode, variable: GameNode): GroupNode2 =
        buildNode(operator, lower, upper, body, variable)

    /** The operator applied to two operands (the operator named first: an operator node). */
    fun buildOperatorNode(operator: Operator, first: GameNode, second: GameNode): GroupNode2 = buildNode(operator, first, second)

    fun buildNode(operator: Operator, first: GameNode, second: GameNode): GroupNode2 {
        val group = GroupNode2()
        group.setMode(operator)
        group.insertChild2(0, first)
        group.insertChild2(1, second)
        return group
    }

    /**
     * Children are inserted in list order at indices from 0 up.
     */
    fun buildNode(operator: Operator, children: List<GameNode>): GroupNode2 {
        val group = GroupNode2()
        group.setMode(operator)
        val size = children.size
        for (index in 0 until size) {
            group.insertChild2(index, children[index])
        }
        return group
    }

    /**
     * Depth-first in child order; the node itself is not tested.
     */
    fun findCompositeNode(node: GameNode): CompositeNode? {
        val count = node.childCount
        for (index in 0 until count) {
            val child = node.getChild(index)
            if (isCompoundNode(child)) {
                return child as CompositeNode
            }
            val found = findCompositeNode(child)
            if (found != null) return found
        }
        return null
    }

    /**
     * A bracket group around node with the given locked and forced flags, as substituteVariable
     * rebuilds one.
     */
    fun groupNode(locked: Boolean, forced: Boolean, node: GameNode): GroupNode {
        val group = GroupNode()
        group.setLocked2(locked)
        group.setForced(forced)
        group.replaceChild(node)
        return group
    }

    /**
     * A VARIABLE node with an empty slot per argument of the definition found in the current
     * editor's history; an undefined name gets none. Needs an editor instance.
     */
    fun variableWithChildren(name: String): GroupNode2 {
        val group = GroupNode2()
        group.setMode(Operator.VARIABLE)
        group.setName(name)
        val cursor = BaseEditor.getInstance()!!.cursor!!
        val definition = cursor.history.lookup(name)
        val count = if (definition != null) definition.argCount else 0
        for (index in 0 until count) {
            group.insertChild2(index, PlaceholderNode())
        }
        return group
    }

    /**
     * Null items are left out, so the copy may be shorter; a null list gives null.
     */
    fun copyList(nodes: List<GameNode?>?, ignoreSelected: Boolean): List<GameNode>? {
        if (nodes == null) return null
        val copies = ArrayList<GameNode>()
        for (node in nodes) {
            if (node != null) {
                copies.add(node.copyNode(ignoreSelected))
            }
        }
        return copies
    }

    /**
     * A mutable ArrayList holding the one node.
     */
    fun singletonList(node: GameNode): List<GameNode> {
        val list = ArrayList<GameNode>()
        list.add(node)
        return list
    }

    /**
     * POWER with expression as child 0 and a copy of oneNode as child 1, so the shared constant is
     * not put into the tree.
     */
    fun negativeOperator(expression: GameNode): GroupNode2 {
        return buildNode(Operator.POWER, expression, oneNode.copyNode(false))
    }

    /**
     * POWER with base as child 0 and exponent as child 1, the layout exponentOf and operatorSide
     * read.
     */
    fun additionOperator(base: GameNode, exponent: GameNode): GroupNode2 {
        return buildNode(Operator.POWER, base, exponent)
    }

    /**
     * ROOT with the arguments swapped: second becomes child 0 and first child 1.
     */
    fun reverseSubtract(first: GameNode, second: GameNode): GroupNode2 {
        return buildNode(Operator.ROOT, second, first)
    }

    /**
     * Whether a code point may be part of a name. Code points 119808 through 120779 pass at once;
     * other code points above 65535 fail. Below that, letters pass; at the start nothing else
     * does, later also '_', digits, the listed characters and the codes 8306 to 8313 and 8320 to
     * 8329.
     */
    fun isIdentifierCodePoint(codePoint: Int, isStart: Boolean): Boolean {
        when {
            codePoint >= 119808 && codePoint <= 120779 -> return true
            codePoint > 65535 -> return false
            else -> {
                val c = codePoint.toChar()
                when {
                    c.isLetter() -> return true
                    isStart -> return false
                    else -> return when {
                        c == '_' -> true
                        c.isDigit() -> true
                        c == '\u00b2' -> true
                        c == '\u00b3' -> true
                        c == '\u00b9' -> true
                        c == '\u00ba' -> true
                        c == '\u2070' -> true
                        c.code in 8306..8313 -> true
                        else -> c.code in 8320..8329
                    }
                }
            }
        }
    }

    /**
     * Merges operand index into the operand before it; both must be numbers and current must have
     * typed digits. A negative current loses its sign and a MINUS goes in at operator index
     * previousIndex, the cursor at previous.maxStatus; otherwise current is removed and its digits
     * appended to previous, the cursor where appendBuffer says.
     */
    fun splitAtIndex(chain: FormulaChain, index: Int): CursorPointer {
        val previousIndex = index - 1
        val previous = chain.getChild(previousIndex) as EditableNumber
        val current = chain.getChild(index) as EditableNumber
        val buffer = current.buffer!!
        if (buffer.isNegative()) {
            current.removeLeadingSign()
            chain.insertOperator(previousIndex, Operator.MINUS)
            return CursorPointer(previous, previous.maxStatus)
        }
        chain.removeOperand(index)
        val position = previous.appendBuffer(buffer)
        return CursorPointer(previous, position)
    }

    /**
     * Returns the length of the first candidate that LocaleText.instance.regionMatches finds at
     * startIndex, or -1; findIdentifierEnd uses it to skip such a piece whole. A null haystack
     * throws.
     */
    fun matchPrefixLength(haystack: String?, startIndex: Int): Int {
        val candidates = arrayOf("", "", "", "")
        for (candidate in candidates) {
            if (LocaleText.instance.regionMatches(haystack!!, startIndex, candidate)) {
                return candidate.length
            }
        }
        return -1
    }

    /**
     * For a BOOLEAN-mode number only: a new number built from zeroNode when the value compares
     * equal to zero, otherwise one built from oneNode.
     */
    fun reciprocalNumber(number: EditableNumber): EditableNumber {
        Preconditions.checkPlain(number.type == NodeMode.BOOLEAN)
        var isZero = false
        if (number.value != null) {
            if (number.value!!.compareTo(BigDecimal.ZERO) == 0) {
                isZero = true
            }
        }
        if (!isZero && number.value == null) {
            if (number.buffer!!.digits.equals("")) {
                isZero = true
            }
        }
        return when {
            isZero -> EditableNumber(zeroNode, true, false)
            else -> EditableNumber(oneNode, true, false)
        }
    }

    /**
     * The operator placed between two adjacent parts: MULTIPLY when right is a number (2 then 3),
     * when a number meets a FRACTION or MIXED_FRACTION, or when a dB node meets a variable;
     * IMPLICIT_MULTIPLY otherwise, as for 2 then x.
     */
    fun combinedOperatorType(left: GameNode, right: GameNode): Operator {
        if (isNumberNode(right)) return Operator.MULTIPLY
        if (isNumberNode(left) && isOperatorNode(right)) {
            val group = right as GroupNode2
            if (group.type == Operator.FRACTION || group.type == Operator.MIXED_FRACTION) return Operator.MULTIPLY
        }
        if (isOperatorNode(left) && (left as GroupNode2).type == Operator.dB &&
            isOperatorNode(right) && (right as GroupNode2).type == Operator.VARIABLE
        ) {
            return Operator.MULTIPLY
        }
        return Operator.IMPLICIT_MULTIPLY
    }

    // Returns the index of the first character that does not belong to the identifier, or -1 if the whole text does.
    fun findIdentifierEnd(str: String, isStart: Boolean, isLastSession: Boolean): Int {
        val length = str.length
        var i = 1
        // With isStart and a leading digit the name is read as a run of digits: 12ab gives 2, and
        // all digits give -1.
        if (isStart && length > 0 && Character.isDigit(str[0])) {
            while (i < length) {
                if (!Character.isDigit(str[i])) return i
                i++
            }
            return -1
        }
        var index = 0
        while (index < length) {
            var codePoint = str[index].code
            // When isLastSession is set and matchPrefixLength finds a candidate starting here,
            // index jumps past the whole candidate without testing it.
            if (isLastSession && codePoint == 60) {
                var prefixLength = matchPrefixLength(str, index)
                if (prefixLength != -1) {
                    prefixLength--
                    index = index + prefixLength + 1
                    continue
                }
            }
            val atStart = index == 0
            // A high surrogate is read with the next unit as one code point, and index moves past
            // both once accepted; atStart was taken before, so index 0 still counts as the start.
            if (codePoint.toChar().isSurrogate()) {
                codePoint = Character.codePointAt(str, index)
                index++
            }
            // Example on the letter path: x1+ with isStart gives 2, since x is a letter, 1 is
            // allowed after the start and + is not.
            if (!isIdentifierCodePoint(codePoint, atStart)) return index
            index++
        }
        return -1
    }


    // The tests and forms the result pages and rule checks call (ExpressionCalculation, ExpressionAnalyzer,
    // ResultCalculator, ResultResolver, PairCheckCondition, ItemFilter, ExpressionNode, ExpressionNodeFactory).

    /** A named constant standing alone (pi, e, ...). */
    fun isConstantLeaf(node: GameNode?): Boolean = isConstantNode(node)

    /** A number node holding a whole number. */
    fun isLeafValue(node: GameNode?): Boolean {
        if (!isNumberNode(node)) return false
        val value = valueOfNumber(node!!) ?: return false
        // Zero passes by signum, whatever its scale; other values pass when stripTrailingZeros
        // leaves no fraction digits: 12.000 and 1E+3 pass, 1.5 fails. Numbers without value gave
        // false above.
        return value.signum() == 0 || value.stripTrailingZeros().scale() <= 0
    }

    /** A node the numeric pages do not take: a matrix. */
    fun isUnsupportedNode(node: GameNode?): Boolean = isSpecialNode(node)

    /** A single term without parts (a leaf). */
    fun isSingleTerm(node: GameNode?): Boolean = isLeafNode(node)

    /** A term that is a lone variable. */
    fun isSimpleTerm(node: GameNode?): Boolean = isVariableNode(node)

    /** An atom: a number node. */
    fun isAtomNode(node: GameNode?): Boolean = isNumberNode(node)

    /** A node whose children are indexed cells: a matrix. */
    fun isIndexNode(node: GameNode?): Boolean = isCellGrid(node)

    /** A value that may stand on the left of a binding: a variable. */
    fun isLeftValue(node: GameNode?): Boolean = isVariableNode(node)

    /** A value that may stand on the right of a binding: a number. */
    fun isRightValue(node: GameNode?): Boolean = isNumberNode(node)

    /** A child that marks a page for the interval solver: a relation. */
    fun isMarker(node: GameNode?): Boolean = hasOperatorCount(node)

    /** An operator node applying an operator the plots leave out (random values, derivatives, integrals, limits). */
    fun isExcluded(node: GameNode?): Boolean =
        isOperatorNode(node) && (node as GroupNode2).mode in Operator.excludedOperators()

    /** The real part of a number, as PlotView2 places it across. */
    fun upperOf(node: GameNode?): Fraction = Fraction(numberValueOf(node), BigDecimal.ONE)

    /** The imaginary part of a number, as PlotView2 places it up. */
    fun lowerOf(node: GameNode?): Fraction = Fraction(imaginaryValueOf(node), BigDecimal.ONE)

    /** The node simplified by the default engine request (null stays null). */
    fun simplify(node: GameNode?): GameNode? = if (node == null) null else simplifyNode(node)
}
