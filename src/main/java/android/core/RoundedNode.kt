/*
 * Evaluates a rounding step of kind EvalMode.S. It is ready only when its first child is a number
 * node and its loader is not Direction.DEFAULT, and it is never auto-ready. The content page is
 * the node simplified by a Formatter with default options. The result page takes the first child's
 * value, truncates it unless util.isAbsLessEq accepts it, and applies parityOf with the negative
 * flag. The result is returned as a number node.
 */
package android.core

import java.math.BigDecimal

class RoundedNode(private val node: Node, direction: Direction, private val negative: Boolean)
    : BaseEvaluator(node, direction) {

    val type: EvalMode = EvalMode.S;

    /** Whether the page rounds the negated value (the result page titles it so). */
    fun isNegated(): Boolean = negative

    override fun getResultKind(): EvalMode {
        return this.type
    }

    override fun buildContentPage(): Node {
        return Formatter(context, Direction.DEFAULT, AngleMode.DEFAULT, Ordering.DEFAULT, Rounding.DEFAULT, null).simplifyExpanded(node!!)
    }

    override fun buildPage(): Node {
        val arithmetic: Arithmetic = Arithmetic.util.getCurrentArithmetic()
        val value: Node = baseSource.firstChild!!
        val numbers: Arithmetic2 = Arithmetic2.instance
        val dn: BigDecimal = numbers.numericValue(value)
        val util = Arithmetic.util
        val dnx: BigDecimal =
                if (util.isAbsLessEq(dn))
                    dn
                else
                    numbers.numericValue(
                            numbers.numberFromDecimal(arithmetic.truncValue(dn))
                    )
        return numbers.numberFromDecimal(arithmetic.parityOf(dnx, negative))
    }

    override fun computeReady(): Boolean {
        val value: Node? = baseSource.firstChild
        if (value == null)
            return false
        // Uses an identity check against the shared DEFAULT direction.
        if (loader === Direction.DEFAULT)
            return false
        if (!Arithmetic2.instance.isNumberNode(value))
            return false
        return true
    }

    override fun getStateName(): String {
        // The state name is the kind's name followed by a decoded suffix, and that suffix depends
        // on negative.
        return getResultKind().name + "" +
                (if (negative) LabelDecoder.decode("") else StreamOptions.decodeString(""))
    }

    fun getNegative(): Boolean {
        return negative
    }

    override fun parseActions(name: String?): Array<Option> {
        // Returns the same three options for any name, including null.
        return arrayOf(Option.DECIMAL, Option.MIXED, Option.STANDARD)
    }

    override fun isAutoReady(): Boolean {
        return false
    }
}
