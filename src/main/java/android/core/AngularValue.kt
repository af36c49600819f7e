/*
 * Evaluates a trigonometric page for a base expression that applies SIN, COS or TAN to one
 * argument. computeReady accepts only an operator node with a child, in one of those modes, whose
 * argument is present and has no named variable, and for which getConvertedValue does not throw
 * CalcException. getConvertedValue resolves the argument to a number, passes it through
 * convertAngle with the constructor's unit and DEGREES, then reduces it with modulo by a bound
 * chosen per mode. The other methods choose per mode between the base class's awaited page and
 * direct work on the argument, and read a BigDecimal back through loadPageWithMode with
 * AngleUnit.DEFAULT.
 */
package android.core

import java.math.BigDecimal

class AngularValue(node: GameNode, nBase: Direction, angularUnit: Alignment) : BaseEvaluator(node, nBase) {
    private val base: EvalMode = EvalMode.ANGLE
    /**
     * Shared by the convertAngle and modulo steps of getConvertedValue.
     */
    private val settings: AngleMath = BigRealMath.getSeedTime()
    private val angularUnit: Alignment = angularUnit

    override fun isAutoReady(): Boolean = false

    override fun getResultKind(): EvalMode = base

    override fun parseActions(s: String?): Array<Option> =
        arrayOf(Option.PRIMARY, Option.SECONDARY)

    /**
     * Runs the operator-node check in isSupportedMode before getArgument casts the base to
     * GroupNode2.
     */
    override fun computeReady(): Boolean {
        val source = getBaseSource()
        if (source.getFirstChild() == null) return false
        if (!isSupportedMode()) return false
        if (ExpressionHelper.isNullNode(getArgument())) return false
        if (ExpressionHelper.hasVariableNamed(source)) return false
        // Only a CalcException marks the page as not ready; a null from getConvertedValue still
        // counts as ready.
        return try {
            getConvertedValue()
            true
        } catch (e: CalcException) {
            false
        }
    }

    override fun buildPage(): GameNode? {
        return fetchPage(0, false, false)
    }

    override fun buildContentPage(): GameNode? {
        return null
    }

    fun isSupportedMode(): Boolean {
        val source = getBaseSource()
        if (!ExpressionHelper.isOperatorNode(source)) return false
        val supported = arrayOf(
            Operator.SIN,
            Operator.COS,
            Operator.TAN
        )
        return supported.contains(getMode())
    }

    fun getMode(): Operator {
        val source = getBaseSource()
        return (source as GroupNode2).getMode()
    }

    fun getArgument(): GameNode? {
        val source = getBaseSource()
        val list = (source as GroupNode2).getChild2(0)
        return list.getFirstChild()
    }

    // Converts the argument to the target angle unit and reduces it by the function's period.
    fun getConvertedValue(): BigDecimal? {
        val argument = getArgument() ?: return null
        val resolved = resolvePage(argument) ?: return null
        if (!ExpressionHelper.isNumberNode(resolved)) return null
        val convertedValue = ExpressionHelper.numericValue(resolved)
        val decimal = settings.convertAngle(convertedValue, angularUnit, Alignment.DEGREES)
        val mode = getMode()
        // TAN reduces by getEighty, while SIN and COS reduce by getExpBound.
        val expBound = if (mode == Operator.TAN) {
            BigRealMath.getEighty()
        } else {
            BigRealMath.getExpBound()
        }
        return settings.modulo(decimal, expBound)
    }

    fun getAngleValue(): GameNode? {
        val mode = getMode()
        // SIN and TAN take the awaited page; COS reduces the argument through the request, and the
        // !! throws if there is no argument, which computeReady rules out.
        return if (mode == Operator.SIN) {
            super.awaitPage()
        } else {
            if (mode == Operator.COS) {
                val request = getRequest()
                val argument = getArgument()
                request.reduceNode(argument!!)
            } else {
                super.awaitPage()
            }
        }
    }

    fun getDecimalValue(): BigDecimal {
        val page = evaluateValue()
        return ExpressionHelper.numericValue(
            ExpressionHelper.firstOfList(loadPageWithMode(page!!, AngleUnit.DEFAULT))!!
        )
    }

    fun evaluateValue(): GameNode? {
        val request = getRequest()
        val mode = getMode()
        if (mode == Operator.SIN) {
            val argument = getArgument()
            return ExpressionHelper.firstOfList(request.evaluateNode(argument!!))
        }
        return if (mode == Operator.COS) {
            super.awaitPage()
        } else {
            // TAN yields only the sign of the resolved value as a number: a resolved -2.5 gives
            // signum -1, so the node holds -1; zero gives 0.
            val awaitPage = super.awaitPage()
            val resolved = super.resolvePage(awaitPage)
            val sign = BigDecimal.valueOf(ExpressionHelper.numericValue(resolved!!).signum().toLong())
            ExpressionHelper.numberFromDecimal(sign)
        }
    }

    fun getRawDecimal(): BigDecimal {
        val resolved = super.resolvePage(super.awaitPage())
        return ExpressionHelper.numericValue(resolved!!)
    }

    fun runLoad(): BigDecimal {
        val valuePage = getAngleValue()
        val result = loadPageWithMode(valuePage!!, AngleUnit.DEFAULT)
        val num = ExpressionHelper.firstOfList(result)
        return ExpressionHelper.numericValue(num!!)
    }
}
