/*
 * Performs division with remainder on two numbers or on two polynomials in one variable. runLoad
 * checks that the base node is a division and sorts it into NONE, NUMERIC or POLYNOMIAL. buildPage
 * then fills firstTerm with the remainder and secondTerm with the quotient. computeReady and
 * buildContentPage only read those two fields, so buildPage must run first, and buildContentPage
 * fails on its !! if it has not. Both operand getters unwrap a grouping wrapper before resolving
 * the operand through resolvePage.
 */
package android.core

import java.math.RoundingMode

/** Deleni se zbytkem: podil a zbytek dvou cisel nebo polynomu. */

class FractionNode(node: Node, nBase: Direction) : Formula(node, nBase) {

    /**
     * The simplified quotient; buildContentPage is the only place that sets it, so it stays null
     * until that runs.
     */
    var derivedA: Node? = null
        private set
    /**
     * The simplified remainder, set at the same point as derivedA.
     */
    var derivedB: Node? = null
        private set
    /**
     * Holds the remainder while secondTerm holds the quotient; a CalcException inside buildPage
     * resets both to null.
     */
    private var firstTerm: Node? = null
    private var secondTerm: Node? = null

    override fun isAutoReady(): Boolean = true
    override fun getResultKind(): EvalMode = EvalMode.DIVISION

    // Vraci druhy operand.

    fun getSecondOperand(): Node? {
        // Takes operand index 1 from a Compound, or child index 1 from an OpNode. Any other node
        // kind goes to Assert.fail, and the getter yields null if that call returns.
        val child: Node
        if (baseSource is Compound) {
            child = (baseSource as Compound).getOperand(1).firstChild!!
        } else if (baseSource is OpNode) {
            child = (baseSource as OpNode).getChild2(1).firstChild!!
        } else {
            Assert.fail("Chybn\u00fd uzel:" + baseSource)
            return null
        }
        var operand = child
        // A wrapped group is replaced by its inner node, so a bracketed operand is classified and
        // divided as its contents.
        if (Arithmetic2.getInstance().isWrappedGroup(operand)) {
            val postfix = Arithmetic2.getInstance().unwrapGroup(operand as OpNode)
            operand = postfix
        }
        return resolvePage(operand)
    }

    // Vraci prvni operand.

    fun getFirstOperand(): Node? {
        // Mirrors getSecondOperand but reads index 0, the dividend.
        val child: Node
        if (baseSource is Compound) {
            child = (baseSource as Compound).getOperand(0).firstChild!!
        } else if (baseSource is OpNode) {
            child = (baseSource as OpNode).getChild2(0).firstChild!!
        } else {
            Assert.fail("Chybn\u00fd uzel:" + baseSource)
            return null
        }
        var operand = child
        if (Arithmetic2.getInstance().isWrappedGroup(operand)) {
            val postfix = Arithmetic2.getInstance().unwrapGroup(operand as OpNode)
            operand = postfix
        }
        return resolvePage(operand)
    }

    // Urci, zda a jakym zpusobem lze deleni provest.

    fun runLoad(): ResultKind {
        // With no child, or with a leaf as the node or its first child, there is nothing to
        // divide.
        val child = baseSource.firstChild ?: return ResultKind.NONE
        val arith = Arithmetic2.getInstance()
        if (arith.isLeafNode(baseSource) || arith.isLeafNode(child)) {
            return ResultKind.NONE
        }
        // A compound qualifies only with a child count of exactly two and DIVIDE as its first
        // operator; an operator node qualifies only in FRACTION mode.
        if (arith.isCompositeNode(baseSource)) {
            val compound = baseSource as Compound
            if (compound.getChildCount() != 2) {
                return ResultKind.NONE
            }
            if (compound.getOperatorAt(0) != Operator.DIVIDE) {
                return ResultKind.NONE
            }
        } else if (arith.isOperatorNode(baseSource)) {
            val opNode = baseSource as OpNode
            if (opNode.getMode() != Operator.FRACTION) {
                return ResultKind.NONE
            }
        } else {
            return ResultKind.NONE
        }
        val second = getSecondOperand()
        val first = getFirstOperand()
        if (second != null && first != null) {
            // Two plain numbers give NUMERIC, which is checked before any variable analysis.
            if (arith.isNumberNode(second) && arith.isNumberNode(first)) {
                return ResultKind.NUMERIC
            }
            val req = request
            val solver = ExpressionSolver2(request)
            // POLYNOMIAL needs both sides to report the same non-null single variable and to pass
            // checkBalanced; every other mix gives NONE.
            val s1 = solver.singleVariable(first)
            val s2 = solver.singleVariable(second)
            if (s1 != null && s1 == s2) {
                if (!req.checkBalanced(first, second, false)) {
                    return ResultKind.NONE
                }
                return ResultKind.POLYNOMIAL
            }
            return ResultKind.NONE
        }
        return ResultKind.NONE
    }

    // Vypocita podil a zbytek.
    public override fun buildPage(): Node? {
        val kind = runLoad()
        if (kind == ResultKind.NONE) {
            return null
        }
        try {
            val first = getFirstOperand()
            val second = getSecondOperand()
            if (kind == ResultKind.NUMERIC) {
                if (first == null || second == null) {
                    return null
                }
                val calc = Arithmetic.util.getCurrentArithmetic()
                val arith = Arithmetic2.getInstance()
                val bd1 = arith.numericValue(first)
                val val2 = arith.numericValue(second)
                // Either operand with digits beyond the third decimal place is refused. Rounding
                // down at scale 3 changes 7.1234 to 7.123, which compares unequal, so buildPage
                // returns null; 7.5 passes unchanged.
                if (calc.roundScaled(bd1, 3, RoundingMode.DOWN).compareTo(bd1) != 0) {
                    return null
                }
                if (calc.roundScaled(val2, 3, RoundingMode.DOWN).compareTo(val2) != 0) {
                    return null
                }
                // The remainder is subtracted before dividing so the quotient divides evenly. For
                // 17 and 5, the remainder is 2 and (17 − 2) / 5 gives 3.
                val mod = calc.modulo(bd1, val2)
                firstTerm = arith.numberFromDecimal(mod) // zbytek
                val qtnSub = bd1.subtract(mod)
                val calc2 = Arithmetic.util.getCurrentArithmetic()
                val qtnVal = calc2.divideValues(qtnSub, val2) // podíl
                secondTerm = arith.numberFromDecimal(qtnVal)
            }
            if (kind == ResultKind.POLYNOMIAL) {
                val req = request
                // A null result from the polynomial division yields no page.
                val division = req.divide(first!!, second!!, null, false) ?: return null // polynomové dělení
                secondTerm = division.quotient
                firstTerm = division.remainder
            }
            // The page list is ordered quotient first, then remainder; the method returns the
            // quotient.
            setPageList(arrayListOf(secondTerm!!, firstTerm!!))
        } catch (e: CalcException) {
            secondTerm = null
            firstTerm = null
            return null
        }

        return secondTerm
    }

    override fun parseActions(action: String?): Array<Option> = arrayOf(Option.RESULT, Option.DETAIL, Option.DEFAULT)

    // Hotovo jen pri nenulovem zbytku.

    override fun computeReady(): Boolean {
        // Ready only after a successful buildPage with a non-zero remainder. 17 and 5 leave 2 and
        // give true; 15 and 5 leave 0 and give false.
        if (firstTerm == null || secondTerm == null) {
            return false
        }
        return !Arithmetic2.getInstance().isZero(firstTerm!!)
    }

    /**
     * Simplifies the quotient and the remainder with default settings, stores them as chunks in
     * that order, and returns the quotient.
     */
    override fun buildContentPage(): Node {
        val headQ = request
        val simplifier = ExpressionSimplifier(headQ, Dimension.DEFAULT, AngleMode.DEFAULT,
            Ordering.DEFAULT, Rounding.DEFAULT, State.DEFAULT)
        derivedA = simplifier.simplifyExpanded(secondTerm!!)
        derivedB = simplifier.simplifyExpanded(firstTerm!!)
        setChunks(arrayListOf(derivedA!!, derivedB!!))
        return derivedA!!
    }

    companion object {
    }
}

// The quotient and the remainder in the getter form the result page builder uses.
fun FractionNode.getDerivedA(): Node? = derivedA

fun FractionNode.getDerivedB(): Node? = derivedB
