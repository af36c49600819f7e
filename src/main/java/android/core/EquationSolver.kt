/*
 * Computes limits of an expression as a variable approaches a point, from the left, from the right
 * or from both sides. solveEquation checks that the point evaluates to a number or an infinity and
 * puts the shared context into limit mode. It then hands off to solveRecursive, which splits a sum
 * into terms and sends each through solveWithFallback and solveSingle. solveSingle tries a fixed
 * chain of strategies: rational shortcuts, pattern rules, leading-degree comparison, power
 * rewriting, factor splitting, derivative quotients, substitution, function-of-argument and
 * numeric sampling; several of these call back into solveRecursive. A depth counter shared across
 * that recursion stops it at MAX_DEPTH with LIMIT_NOT_FOUND, and the context's lenient and
 * limit-mode flags are set and restored around the stages that change them.
 */
package android.core

import java.math.BigDecimal

/**
 * The evaluator passed in is used for every evaluation, approximation and algebraic helper below.
 * It is a var because solveEquation may replace it with a derived copy that no longer knows the
 * limit variable, and that replacement stays for later calls on the same solver.
 */
class EquationSolver(private var context: Evaluator) {
    /**
     * Evaluator with the EXACT angle unit, created on the first call to getSimplifiedContext and
     * reused after that.
     */
    private var simplifiedContext: Evaluator? = null
    private val ruleSet: FormulaParser
    /**
     * Number of solveRecursive calls currently open. It grows by one per nested call and is
     * brought back down in a finally block, so an exception still leaves it balanced; reaching
     * MAX_DEPTH aborts with LIMIT_NOT_FOUND.
     */
    private var depth = 0

    init {
        // Rules are grouped by category: solveSingle tries the DIRECT rules on a LIMIT node,
        // solveFallback tries the FALLBACK rules, and computeBounds uses the NUMERATOR and
        // DENOMINATOR rules to rewrite a quotient. Handlers constructed with this are given the
        // solver itself.
        ruleSet = FormulaParser()
        ruleSet.addTextMessage(RuleCategory.DIRECT, Target.decodeString(""), Cell.decodeString(""))
        ruleSet.addTextMessage(RuleCategory.DIRECT, Target.decodeString(""), Cell.decodeString(""))
        ruleSet.addMessage(RuleCategory.DIRECT, Target.decodeString(""), PredicateMatcher(), arrayOf(Cell.decodeString("")))
        ruleSet.addTextMessage(RuleCategory.DIRECT, Target.decodeString(""), Cell.decodeString(""))
        ruleSet.addMessage(RuleCategory.DIRECT, Target.decodeString(""), ValueAcceptor(), arrayOf(Cell.decodeString("")))
        ruleSet.addMessage(RuleCategory.DIRECT, Target.decodeString(""), PositiveRule(), arrayOf(Cell.decodeString(""), Target.decodeString("")))
        ruleSet.addMessage(RuleCategory.DIRECT, Cell.decodeString(""), VariableMatcher(), arrayOf(Target.decodeString("")))
        // This is the only FALLBACK registration, so the rule step in solveFallback has just this
        // handler available.
        ruleSet.addMessage(RuleCategory.FALLBACK, Cell.decodeString(""), SignRule(this), arrayOf(Target.decodeString(""), ErrorCode2.NO_LIMIT))
        ruleSet.addMessage(RuleCategory.DIRECT, Cell.decodeString(""), RepoCheck(this), arrayOf(Target.decodeString("")))
        ruleSet.addMessage(RuleCategory.DIRECT, Cell.decodeString(""), DataSourceFilter(this), arrayOf(Target.decodeString("")))
        ruleSet.addMessage(RuleCategory.DIRECT, Cell.decodeString(""), PairCheckCondition(this), arrayOf(ErrorCode2.NO_LIMIT))
        ruleSet.addMessage(RuleCategory.DIRECT, Target.decodeString(""), ValueCheckRule(this), arrayOf(ErrorCode2.NO_LIMIT))
        ruleSet.addMessage(RuleCategory.DIRECT, Cell.decodeString(""), BoundaryRule(this), arrayOf(ErrorCode2.NO_LIMIT))
        ruleSet.addMessage(RuleCategory.DIRECT, Cell.decodeString(""), VariableNameValidator(this), arrayOf(ErrorCode2.NO_LIMIT))
        // NUMERATOR and DENOMINATOR entries alternate here. computeBounds applies each category
        // separately and needs both of them to match.
        ruleSet.addMessage(RuleCategory.NUMERATOR, Target.decodeString(""), RangeRule(), arrayOf(Cell.decodeString("")))
        ruleSet.addTextMessage(RuleCategory.DENOMINATOR, Target.decodeString(""), Cell.decodeString(""))
        ruleSet.addTextMessage(RuleCategory.NUMERATOR, Target.decodeString(""), Cell.decodeString(""))
        ruleSet.addTextMessage(RuleCategory.DENOMINATOR, Target.decodeString(""), Cell.decodeString(""))
        ruleSet.addTextMessage(RuleCategory.NUMERATOR, Target.decodeString(""), Cell.decodeString(""))
        ruleSet.addTextMessage(RuleCategory.DENOMINATOR, Target.decodeString(""), Cell.decodeString(""))
    }

    /**
     * Returns the evaluator in use at the time of the call. After solveEquation has dropped an
     * assigned variable, this is the derived copy and not the one given to the constructor.
     */
    fun getContext(): Evaluator {
        return context
    }

    /** What the request evaluates the matched value to (its first value); null when none is matched or it fails. */
    fun evaluateMatched(context: MatchFunctionContext): GameNode? {
        val value = context.matchedValues!!.lookup("") ?: return null
        return try {
            ExpressionHelper.firstOfList(getContext().evaluate(value.value))
        } catch (e: CalcException) {
            null
        }
    }

    fun evaluateRelation(
        nRoot: Node,
        pRoot: Node,
        referencePoint: Node,
        varName: String,
        direction: Direction
    ): Boolean? {
        // Only LEFT or RIGHT is accepted, because solveGeneral samples a single side of the point.
        Preconditions.checkPlain(direction != Direction.BOTH)
        // rootExpr is the value of nRoot at a point nudged just past pRoot in the given direction.
        // referencePoint is the value the caller got by plain substitution.
        val rootExpr = solveGeneral(nRoot, pRoot, direction, varName) ?: return null
        val m = Arithmetic2

        // When the reference point is infinite, the result must carry the sign of that infinity
        if (m.isPositiveInfinity(referencePoint) || m.isNegativeInfinity(referencePoint)) {
            // A finite sample no larger than 1 in magnitude cannot back up an infinite substituted
            // value. For example, a sample of 0.5 against positive infinity is rejected.
            if (m.isNumber(rootExpr) && m.decimalValue(rootExpr).abs().compareTo(BigDecimal.ONE) <= 0) {
                return false
            }
            // Otherwise the sample's sign decides: a negative sample agrees only with negative
            // infinity, and a non-negative one only with positive infinity.
            return m.isNegative(rootExpr) == m.isNegativeInfinity(referencePoint)
        }

        // Expressions containing absolute value or sign are accepted without any numeric
        // comparison.
        if (m.containsAny(nRoot, *arrayOf(Operator.ABS, Operator.SIGN))) {
            return true
        }

        // Otherwise the result has to agree numerically with the reference value
        return compareMagnitudes(referencePoint, rootExpr)
    }

    /**
     * Decides whether two finite values agree within tolerance. It returns false if either value
     * is infinite and null if either cannot be approximated to a number. Otherwise it compares an
     * absolute difference near zero and a ratio everywhere else.
     */
    fun compareMagnitudes(func1: Node, func2: Node): Boolean? {
        val m = Arithmetic2
        if (m.isInfinity(func1) || m.isInfinity(func2)) {
            return false
        }
        var hiperEnabled = true
        val approx1 = context.approximate(func1, hiperEnabled)
        val approx2 = context.approximate(func2, hiperEnabled)

        if (!m.isNumber(approx1) || !m.isNumber(approx2)) {
            return null
        }

        val val1 = m.decimalValue(approx1)
        val val2 = m.decimalValue(approx2)

        // If either value is near zero, compare the difference
        if (val1.abs().compareTo(SMALL_VALUE) < 0 || val2.abs().compareTo(SMALL_VALUE) < 0) {
            val diff = val1.subtract(val2, context.arithmetic().mathContext())
            return diff.abs().compareTo(DIFF_TOLERANCE) < 0
        }

        // Otherwise compare ratio
        val ratio = if (val1.abs().compareTo(val2.abs()) > 0) {
            val1.divide(val2, context.arithmetic().mathContext())
        } else {
            val2.divide(val1, context.arithmetic().mathContext())
        }

        val ratioDiff = ratio.subtract(BigDecimal.ONE)
        // A negative ratioDiff means the signs differ. For -3 and 3 the ratio is 3 / -3 = -1 and
        // ratioDiff is -2, so the result is false.
        if (ratioDiff.compareTo(BigDecimal.ZERO) < 0) return false
        return ratioDiff.compareTo(RATIO_TOLERANCE) < 0
    }

    /**
     * Maps numbers above LARGE_VALUE in magnitude to the matching infinity and numbers below
     * SMALL_VALUE to zero. Everything else, including anything that yields no number, comes back
     * unchanged. For example, 3E25 becomes positive infinity, and -5E-30 becomes plain zero, so
     * its sign is not kept.
     */
    fun clampToLimits(expr: Node): Node {
        val m = Arithmetic2

        // Obtain a numeric value for the expression if possible
        val num: BigDecimal? = when {
            m.isNumber(expr) -> m.decimalValue(expr)
            !m.containsVariable(expr) -> m.decimalOrNull(context.approximate(expr, true))
            else -> {
                // If direct checks fail, try approximation
                val approxResult = context.approximate(expr, true)
                if (!m.isNumber(approxResult)) {
                    null
                } else {
                    m.decimalValue(approxResult)
                }
            }
        }

        if (num != null) {
            if (num.abs().compareTo(LARGE_VALUE) > 0) {
                return if (num.signum() > 0) {
                    context.positiveInfinity()
                } else {
                    context.negativeInfinity()
                }
            }
            if (num.abs().compareTo(SMALL_VALUE) < 0) {
                return m.zero()
            }
        }
        return expr
    }

    /**
     * Returns the current context itself if it already uses the EXACT angle unit. Otherwise it
     * returns a derived copy with that unit and standard flags. The choice is made once and
     * cached.
     */
    fun getSimplifiedContext(): Evaluator {
        if (simplifiedContext == null) {
            if (context.angleUnit() == AngleUnit.EXACT) {
                simplifiedContext = context
            } else {
                simplifiedContext = context.derive(AngleUnit.EXACT, EvalFlags.STANDARD)
            }
        }
        return simplifiedContext!!
    }

    /**
     * Checks that the left and right one-sided samples of original near the point equation agree;
     * solveDirect relies on this to accept a two-sided substituted value. A missing sample gives
     * false, and result is consulted only when a sample is infinite.
     */
    fun isEquivalent(original: Node, equation: Node, result: Node, variable: String): Boolean {
        val radian = solveGeneral(original, equation, Direction.LEFT, variable)
            ?: return false
        val degree = solveGeneral(original, equation, Direction.RIGHT, variable)
            ?: return false

        val m = Arithmetic2
        // Infinite samples must be the same infinity on both sides and must match the sign of
        // result. Both must be negative when result is not positive infinity, and both
        // non-negative when it is.
        if (m.isInfinity(radian) || m.isInfinity(degree)) {
            if (!radian.matches(degree, EqualityMode.EXACT)) {
                return false
            }
            val positiveTarget = m.isPositiveInfinity(result)
            if (m.isNegative(radian) != !positiveTarget) {
                return false
            }
            return m.isNegative(degree) == !positiveTarget
        }
        // As in evaluateRelation, absolute value and sign skip the numeric comparison.
        if (m.containsAny(original, *arrayOf(Operator.ABS, Operator.SIGN))) {
            return true
        }
        // Both samples are approximated, and the evaluator's arithmetic compares them using
        // EQUALITY_TOLERANCE.
        val radianResult = context.approximate(radian, true)
        val degreeResult = context.approximate(degree, true)
        val radianValue = m.decimalValue(radianResult)
        val degreeValue = m.decimalValue(degreeResult)
        return context.arithmetic().approximatelyEqual(radianValue, degreeValue, true, EQUALITY_TOLERANCE)
    }

    /**
     * Tries to turn a multi-term expression into a single term, so that solveSingle can treat it
     * as one product or quotient. A single term is returned as it is. Otherwise the expression is
     * expanded with factoring off, and if that still leaves several terms, the original is
     * factorized. Null means expansion threw or gave no result, or factoring gave nothing.
     */
    fun normalize(expr: Node): Node? {
        if (context.termCount(expr) == 1) {
            return expr
        }
        val simpContext = context.derive()
        simpContext.setExpanding(true)
        simpContext.setFactoring(false)
        val normalized: Node
        try {
            normalized = Arithmetic2.firstResult(simpContext.evaluate(expr))
                ?: return null
        } catch (e: CalcException) {
            return null
        }
        if (context.termCount(normalized) == 1) {
            return normalized
        }
        var varName = context.factorize(expr)
        varName ?: return null
        return varName
    }

    /**
     * Estimates the one-sided value of original near the point equation by substituting one nearby
     * number. A point of zero becomes -NEAR_ZERO for LEFT or NEAR_ZERO for RIGHT, and any other
     * value is moved by TOLERANCE toward the requested side. Null means the point is not numeric,
     * evaluation failed, or a variable survived. Infinite results are returned as they are, and
     * finite ones go through clampToLimits.
     */
    fun solveGeneral(
        original: Node,
        equation: Node,
        direction: Direction,
        variable: String
    ): Node? {
        Preconditions.checkPlain(direction != Direction.BOTH)

        // Separate arithmetic with the same settings as evalContext's. It both shifts the point
        // and serves as the arithmetic of the substitution context below.
        val workPrecision = BigRealMath()
        workPrecision.init(Direction.DECIMAL, true, 100, 9, false)

        val evalContext = context.derive()
        evalContext.arithmetic().init(Direction.DECIMAL, true, 100, 9, false)
        val evaluatedEquation = evalContext.approximate(equation, true)

        val m = Arithmetic2
        if (!m.isNumber(evaluatedEquation)) {
            return null
        }
        val decimal = m.decimalValue(evaluatedEquation)
        val isPositive = decimal.compareTo(BigDecimal.ZERO)
        val modifiedValue: BigDecimal

        if (isPositive == 0) {
            modifiedValue = if (direction == Direction.LEFT) NEAR_ZERO.negate() else NEAR_ZERO
        } else {
            // Growing the magnitude moves a negative point left and a positive point right, so it
            // is used for LEFT with a negative point and for RIGHT with a positive one; the other
            // two cases shrink the magnitude. For example, a point of 2 approached from the left
            // is shrunk toward 0, giving a value just below 2.
            val shouldRound = (direction == Direction.LEFT) == (isPositive < 0)
            if (shouldRound) {
                modifiedValue = workPrecision.growMagnitude(decimal, TOLERANCE)
            } else {
                modifiedValue = workPrecision.shrinkMagnitude(decimal, TOLERANCE)
            }
        }

        // Substitution runs in a strict, approximate, limit-mode copy that keeps the solver's
        // precision mode and settings, with the variable bound to the shifted number.
        val algebraMatcher = context.derive().also { it.arithmetic = workPrecision }
        algebraMatcher.setAngleUnit(AngleUnit.APPROXIMATE)
        algebraMatcher.setPrecisionMode(context.precisionMode())
        algebraMatcher.setSettings(context.settings())
        algebraMatcher.arithmetic().setStrict(true)
        algebraMatcher.variableScope()!!.assignments()
            .set(variable, m.fromDecimal(modifiedValue))
        algebraMatcher.setLimitMode(true)

        val ruleResult: Node?
        try {
            ruleResult = m.firstResult(algebraMatcher.evaluate(original))
        } catch (e: CalcException) {
            // An interruption must reach the caller so that a cancelled computation stops. Any
            // other evaluation error just means there is no sample.
            if (e.code() == ErrorCode2.INTERRUPTED) {
                throw e
            }
            return null
        }
        if (ruleResult == null) return null
        if (m.isPositiveInfinity(ruleResult) || m.isNegativeInfinity(ruleResult)) return ruleResult

        // A result that still contains a variable cannot serve as a numeric sample.
        if (m.containsVariable(ruleResult)) {
            return null
        }

        // A plain number is rebuilt as a node through the main context before clamping. Other
        // results are clamped as they are.
        if (m.isNumber(ruleResult)) {
            val num = m.decimalValue(ruleResult)
            return clampToLimits(context.toNode(num, false))
        }
        return clampToLimits(ruleResult)
    }

    /**
     * Estimates a limit at positive or negative infinity numerically. It evaluates the expression
     * at 1 or -1 and multiplies the sample point by GROWTH_FACTOR on each step. Once two
     * successive results rounded to 9 decimals are equal, it returns that value rounded to 7
     * decimals and clamped. Null means an evaluation error, a value above MAX_MAGNITUDE, NaN or
     * infinity, a diverged calculator at convergence, or no convergence within MAX_ITERATIONS.
     */
    fun findRoot(expression: Node, isPositive: Boolean, variable: String): Node? {
        var multiple = if (isPositive) 1.0 else -1.0
        // Starts as NaN, which equals nothing, so the first sample can never count as converged.
        var lastApprox = Double.NaN
        val calculator = Precision(context.settings())
        calculator.setDiverged(false)

        val m = Arithmetic2
        val startingPoint = if (isPositive) m.one() else m.minusOne()

        // If some rational part cancels its leading term at the starting sign, the calculator is
        // flagged as near a singularity before sampling.
        if (hasRootIn(expression, variable, startingPoint)) {
            calculator.setNearSingularity(true)
        }

        // Samples the expression at growing points until the value settles
        for (i in 0 until MAX_ITERATIONS) {
            History.checkInterrupted()

            val value = Complex(multiple, 0.0)
            calculator.setVariable(variable, value)
            val result: Double
            try {
                result = calculator.evaluate(expression)
            } catch (e: CalcException) {
                return null
            }

            // NaN or an infinite value ends the loop and leads to the final null, not to a clamped
            // infinity.
            if (result.isNaN()) break
            if (result.isInfinite()) break

            val currentApprox = Precision.round(result, 9)
            val absResult = Math.abs(currentApprox)
            // Samples larger than MAX_MAGNITUDE end the search, so only limits that settle within
            // that bound are found here.
            if (absResult > MAX_MAGNITUDE) {
                return null
            }
            // Example: for 2 + 1/x the samples run 3, about 2.893, and so on. Successive values
            // agree to 9 decimals only after the step-to-step change falls below the ninth
            // decimal, somewhere near 170 steps, and the 7-decimal rounding then gives 2.
            if (currentApprox == lastApprox) {
                val roundedApprox = Precision.round(currentApprox, 7)
                if (calculator.hasDiverged()) {
                    return null
                }
                return clampToLimits(
                    Precision.fromDouble(
                        context,
                        roundedApprox
                    )
                )
            }

            multiple *= GROWTH_FACTOR
            lastApprox = currentApprox
        }

        return null
    }

    /**
     * Combines the leading behaviour of two summed terms. The term with the higher degree
     * dominates and is returned unchanged, while equal degrees add their coefficients and leading
     * values. For x² + 3x the x² summary wins; for 2x + 5x the result has coefficient 7 and degree
     * 1.
     */
    private fun unionRange(first: TermInfo, second: TermInfo): TermInfo {
        val lastCompare = first.degree().compareTo2(second.degree())
        if (lastCompare >= 1) {
            return first
        }
        if (lastCompare <= -1) {
            return second
        }
        val newMin = context.sum(first.leadingValue(), second.leadingValue())
        return TermInfo(
            context.sum(first.coefficient(), second.coefficient()),
            first.degree(),
            newMin
        )
    }

    /**
     * Folds one factor's summary into a running product. Multiplying adds degrees and multiplies
     * coefficients and leading values, while dividing subtracts degrees and divides them. Starting
     * from degree 0, a numerator x followed by a denominator x gives degree 1 - 1 = 0.
     */
    private fun combineRanges(
        first: TermInfo,
        second: TermInfo,
        isProduct: Boolean
    ): TermInfo {
        if (isProduct) {
            val newMin = context.multiply(first.leadingValue(), second.leadingValue())
            val newMax = context.multiply(first.coefficient(), second.coefficient())
            val combinedType =
                first.degree().add(context.arithmetic(), second.degree())
            return TermInfo(newMax, combinedType, newMin)
        } else {
            val newMin =
                context.divide(first.leadingValue(), second.leadingValue())!!
            val newMax =
                context.divide(first.coefficient(), second.coefficient())!!
            val combinedType =
                first.degree().subtract(context.arithmetic(), second.degree())
            return TermInfo(newMax, combinedType, newMin)
        }
    }

    /**
     * Summarizes one term as a coefficient, a degree and a leading value with respect to varName,
     * with the variable pictured at reference. Variable-free factors are multiplied into a
     * constant offset, the bare variable contributes degree 1, and powers or roots with rational
     * exponents contribute their exponent; any other factor gives null. For 3·x²/x, the degree is
     * 2 - 1 = 1 and the offset 3 scales the coefficient to 3.
     */
    private fun buildRange(
        char: Cell,
        varName: String,
        reference: Node,
        flag: Boolean
    ): TermInfo? {
        var startingOffset = context.coefficient(char)
        val argCount = context.factorCount(char)
        val m = Arithmetic2
        var rangeType = TermInfo(m.one(), Degree.ZERO, m.one())
        for (i in 0 until argCount) {
            val currentArg = context.factorAt(char, i)
            val isMultiple = context.isNumeratorFactor(char, i)
            val mm = Arithmetic2
            if (!mm.containsVariable(currentArg, varName)) {
                startingOffset = context.multiply(startingOffset, currentArg)
                continue
            }

            if (mm.isVariable(currentArg, varName)) {
                val baseRange = TermInfo(mm.one(), Degree.ONE, reference)
                rangeType = combineRanges(rangeType, baseRange, isMultiple)
                continue
            }

            if (mm.isOperation(currentArg, Operator.POWER) || mm.isOperation(currentArg, Operator.ROOT)) {
                var base = mm.base(currentArg)
                var power = mm.exponent(currentArg)
                if (mm.isOperation(
                        currentArg,
                        Operator.ROOT
                    )
                ) {
                    // A root's exponent is inverted, so a root of index 2 counts as power 1/2.
                    power = getSimplifiedContext().reciprocal(power)
                }
                // An exponent that is not rational cannot be expressed as a Degree, so the whole
                // term is given up.
                if (!mm.isRational(power)) {
                    return null
                }

                if (mm.isVariable(base, varName)) {
                    var reference1 = context.power(reference, power)
                    val innerRange =
                        TermInfo(mm.one(), context.degreeOf(Cell(power)), reference1)
                    rangeType = combineRanges(rangeType, innerRange, isMultiple)
                } else {
                    // A base that is not the bare variable is summarized recursively and then
                    // raised to the power. For example, (x + 1)³ gets degree 1·3 = 3.
                    var baseRange = rangeOf(base, varName, reference, flag) ?: return null
                    baseRange = shiftRange(baseRange, context.degreeOf(Cell(power)))
                    rangeType = combineRanges(rangeType, baseRange, isMultiple)
                }
                continue
            }

            // Only powers and roots can be expanded
            return null
        }

        // The constant offset is applied only after all variable factors have been combined.
        rangeType.coefficient = context.times(rangeType.coefficient, startingOffset)
        rangeType.result = context.multiply(rangeType.result, startingOffset)
        return rangeType
    }

    /**
     * Rewrites equation into a numerator and a denominator by applying the NUMERATOR and
     * DENOMINATOR rules. The result is null if either category finds no match.
     */
    private fun computeBounds(equation: Node, variable: String): ValuePair? {
        val min = ElementSearch.applyRules(
            RuleCategory.NUMERATOR,
            context,
            equation,
            ruleSet,
            variable,
            true,
            variable
        ) ?: return null
        val max = ElementSearch.applyRules(
            RuleCategory.DENOMINATOR,
            context,
            equation,
            ruleSet,
            variable,
            true,
            variable
        ) ?: return null
        return ValuePair(min, max)
    }

    /**
     * Finds the limit of a quotient at positive or negative infinity by comparing the leading
     * degrees of its numerator and denominator, with the variable taken as 1 or -1 to get signs.
     * Any finite point returns null. So does a numerator or denominator with an unsupported term,
     * or one whose leading coefficient cancels to zero.
     */
    private fun solveScaled(
        bounds: Node,
        string: String,
        position: Node
    ): Node? {
        val m = Arithmetic2
        val multiple = m.isPositiveInfinity(position)
        if (!m.isNegativeInfinity(position) && !multiple) {
            return null
        }
        val clock = Cell(bounds, 0)
        val wearLeveling = context.numerator(clock)
        val query = context.denominator(clock)
        val envelopes =
            if (multiple) m.one() else m.minusOne()
        // leading behaviour of numerator and denominator
        val ageRange = rangeOf(wearLeveling, string, envelopes)
        val maxRange = rangeOf(query, string, envelopes)
        if (ageRange == null || maxRange == null) {
            return null
        }

        // the denominator grows faster, so the quotient tends to zero
        if (ageRange.degree().compareTo2(maxRange.degree()) < 0) {
            if (m.isNumber(ageRange.leadingValue()) && m.isNumber(maxRange.leadingValue())) {
                if (m.decimalValue(ageRange.result).signum() !=
                    m.decimalValue(maxRange.result).signum()
                ) {
                    return m.negativeZero()
                }
            }
            return m.zero()
        }

        // With equal degrees this ratio of leading values is the answer. For example, (3x² +
        // 1)/(2x² - x) gives 3/2.
        val minValue = context.divide(ageRange.leadingValue(), maxRange.leadingValue())
        // the numerator grows faster, so the quotient tends to an infinity
        if (ageRange.degree().compareTo2(maxRange.degree()) > 0) {
            // The quotient diverges, and its sign comes from the leading values. If the ratio or
            // either leading value cannot be approximated to a number, positive infinity is
            // assumed. At negative infinity x³/x² has leading values (-1)³ = -1 and (-1)² = 1, so
            // the signs differ and the result is negative infinity.
            val firstPolarity = m.asNumber(context.approximate(minValue, true))
            if (firstPolarity == null) {
                return context.positiveInfinity()
            }
            if (m.isZero(ageRange.leadingValue())) {
                return m.zero()
            }
            val nhApprox = context.approximate(ageRange.leadingValue(), true)
            if (!m.isNumber(nhApprox)) {
                return context.positiveInfinity()
            }
            val nkApprox = context.approximate(maxRange.leadingValue(), true)
            if (!m.isNumber(nkApprox)) {
                return context.positiveInfinity()
            }
            val nh = m.decimalValue(nhApprox)
            val nk = m.decimalValue(nkApprox)
            return (if ((nh >= BigDecimal.ZERO) == (nk >= BigDecimal.ZERO)) context.positiveInfinity()
            else context.negativeInfinity())
        }
        return minValue
    }

    /**
     * Summarizes a sum term by term through buildRange and unionRange, so the highest-degree terms
     * decide. Null means some term is unsupported or, unless flag is set, the dominant coefficient
     * is zero, as when x - x cancels.
     */
    private fun rangeOf(expr: Node, varName: String, reference: Node, flag: Boolean = false): TermInfo? {
        val childCount = context.termCount(expr)
        var newResult: TermInfo? = null
        for (i in 0 until childCount) {
            val child = Cell(expr, i)
            val newRange = buildRange(child, varName, reference, true) ?: return null
            newResult = if (newResult == null) newRange else unionRange(newRange, newResult)
        }
        if (!flag && Arithmetic2.isZero(newResult!!.coefficient())) {
            return null
        }
        return newResult
    }

    /**
     * Walks the expression tree looking for a rational subexpression whose dominant coefficient
     * cancels to zero with the variable pictured at refValue. rangeOf is called with flag set so
     * that the zero summary comes back instead of null.
     */
    private fun hasRootIn(expr: Node, source: String, refValue: Node): Boolean {
        val m = Arithmetic2
        if (m.isRationalTerm(expr)) {
            val tryRange = rangeOf(expr, source, refValue, true)
            if (tryRange != null && m.isZero(tryRange.coefficient())) {
                return true
            }
        }
        val childrenCount = expr.childCount
        for (i in 0 until childrenCount) {
            if (hasRootIn(expr.getChild(i), source, refValue)) {
                return true
            }
        }
        return false
    }

    /**
     * Resolves 0/0 and ∞/∞ quotients through derivatives. The first term's numerator and
     * denominator are used, replaced by the computeBounds rewrite if either lacks the variable.
     * Both limits must exist and be exactly equal, and they must be zero or an infinity; otherwise
     * the result is null.
     */
    private fun solve(f: Node, variable: String, target: Node, direction: Direction): Node? {
        val m = Arithmetic2
        if (m.containsOperator(f, Operator.FRACTION)) {
            return null
        }
        var char = Cell(f, 0)
        var numerator = context.numerator(char)
        var left = context.denominator(char)
        if (!m.containsVariable(numerator, variable) || !m.containsVariable(left, variable)) {
            val bounds = computeBounds(f, variable) ?: return null
            numerator = bounds.first
            left = bounds.second
        }
        val rootLeft: Node
        val rootRight: Node?
        try {
            rootLeft = solveRecursive(numerator, variable, target, direction) ?: return null
            rootRight = solveRecursive(left, variable, target, direction)
        } catch (e: CalcException) {
            // LIMIT_NOT_FOUND is what the depth cap throws, so it is passed up and ends the
            // search. Other failures only mean that this strategy does not apply.
            if (e.code() == ErrorCode2.LIMIT_NOT_FOUND) throw e
            return null
        }
        if (rootRight == null) {
            return null
        }
        if (!rootLeft.matches(rootRight, EqualityMode.EXACT)) {
            return null
        }
        // only the indeterminate forms 0/0 and ∞/∞ are resolved through derivatives
        if (!m.isNegativeInfinity(rootLeft) && !m.isPositiveInfinity(rootLeft) && !m.isZero(rootLeft)) {
            return null
        }
        return solveCombined(numerator, left, target, variable, direction)
    }

    /**
     * Raises a summary to a power: the coefficient and leading value are raised to it and the
     * degree is multiplied. A degree-2 summary under a square root therefore has degree 1.
     */
    private fun shiftRange(range: TermInfo, scalar: Degree): TermInfo {
        val wexler = Arithmetic2.buildFraction(scalar)
        val newMin = context.power(range.leadingValue(), wexler)
        val newMax = context.power(range.coefficient(), wexler)
        val newType =
            range.degree().multiply(context.arithmetic(), scalar)
        return TermInfo(newMax, newType, newMin)
    }

    // Takes the limit of the quotient of the derivatives of numerator and denominator
    private fun solveCombined(
        ruleName: Node,
        rule: Node,
        n: Node, variable: String, direction: Direction
    ): Node? {
        val calc = ExpressionDifferentiator(context)
        var newPatchApen: Node

        try {
            val numeratorDerivative = calc.derivativeAt(ruleName, variable)
            val denominatorDerivative = calc.derivativeAt(rule, variable)
            newPatchApen = context.divide(numeratorDerivative, denominatorDerivative)!!
        } catch (_: CalcException) {
            return null
        }
        try {
            // If the derivative quotient is again indeterminate, the recursion may return here,
            // and MAX_DEPTH bounds how often that happens.
            return solveRecursive(newPatchApen, variable, n, direction)
        } catch (e2: CalcException) {
            if (e2.code() == ErrorCode2.LIMIT_NOT_FOUND) throw e2
            return null
        }
    }

    // a^b is handled as e^(b * ln a)
    private fun solveSum(
        f: Node,
        variable: String,
        n: Node,
        direction: Direction
    ): Node? {
        // Applies only when f is itself a power with the variable in both base and exponent. For
        // example, x^x as x approaches 0 from the right becomes e raised to the limit of x·ln x,
        // which is 0.
        val m = Arithmetic2
        if (!m.isOperation(f, Operator.POWER)) {
            return null
        }
        val operation = f as OpNode
        val base = m.base(operation)
        val exponent = m.exponent(operation)
        if (!m.containsVariable(base, variable)) {
            return null
        }
        if (!m.containsVariable(exponent, variable)) {
            return null
        }
        var solutions = context.ln(base)
        var eval2 = context.multiply(solutions, exponent)
        var negRoot = this.solveRecursive(eval2, variable, n, direction)
        // If the product has no limit as a whole, the limits of ln a and of b are taken separately
        // and multiplied.
        if (negRoot == null) {
            val negRoot2 = this.solveRecursive(solutions, variable, n, direction)
                ?: return null
            val negRoot3 = this.solveRecursive(exponent, variable, n, direction)
                ?: return null
            solutions = context.multiply(negRoot2, negRoot3)
        } else {
            solutions = negRoot
        }
        return context.power(context.eulerNumber(), solutions)
    }

    /**
     * Numeric last-resort stage. Infinite points go to findRoot, and one-sided points return the
     * single sample from solveGeneral. Two-sided points return the left sample when it
     * approximately matches the right one.
     */
    private fun solveInRange(
        f: Node, variable: String, n: Node, direction: Direction
    ): Node? {
        val m = Arithmetic2
        val positiveInfinity = m.isPositiveInfinity(n)
        val negativeInfinity = m.isNegativeInfinity(n)
        if (positiveInfinity || negativeInfinity) {
            return findRoot(f, positiveInfinity, variable)
        }
        if (direction != Direction.LEFT && direction != Direction.RIGHT) {
            val radian = solveGeneral(f, n, Direction.LEFT, variable)
            val degree = solveGeneral(f, n, Direction.RIGHT, variable)
            if (radian != null && degree != null && radian.matches(
                    degree,
                    EqualityMode.APPROXIMATE
                )
            ) {
                return radian
            }
            // With more than one variable in f a mismatch gives null. With only one variable it is
            // thrown as ONE_SIDED_MISMATCH, which solveEquation passes on if it gets there.
            if (m.collectVariables(f, true).size > 1) {
                return null
            }
            throw CalcException(ErrorCode2.ONE_SIDED_MISMATCH)
        }
        return solveGeneral(f, n, direction, variable)
            ?: if (m.collectVariables(f, true).size > 1) {
                null
            } else {
                throw CalcException(ErrorCode2.NO_LIMIT)
            }
    }

    /**
     * Pulls a constant factor off f, solves the rest with solveSingle in lenient mode, and
     * multiplies the constant back in. If splitting throws, f is solved whole with a constant of
     * 1. The previous lenient flag is restored in finally, even when solveSingle throws.
     */
    private fun solveWithFallback(
        f: Node,
        x: String,
        expr: Node,
        angleMode: Direction
    ): Node? {
        var f1 = f
        var withoutConstants: Node
        try {
            val split = splitFactor(f, x)
            withoutConstants = split.constant()!!
            f1 = split.rest()!!
        } catch (e: CalcException) {
            withoutConstants = Arithmetic2.one()
        }
        val wasHidden = context.isLenient()
        context.setLenient(true)

        try {
            var solution = solveSingle(f1, expr, x, angleMode)
            if (solution == null) {
                return null
            }
            solution = context.multiply(solution, withoutConstants)
            return solution
        } finally {
            context.setLenient(wasHidden)
        }
    }

    /**
     * One-sided limit by substitution: f is evaluated with x set to target, and the value is kept
     * only if evaluateRelation finds it consistent with a sample taken on the requested side. When
     * the check cannot decide and f has no other variable, NO_LIMIT is thrown.
     */
    private fun solveChecked(
        f: Node,
        x: String,
        target: Node,
        direction: Direction
    ): Node? {
        val matcher = context.derive()
        matcher.variableScope()!!.assignments()
            .set(x, target)

        var result: Node
        val valid: Boolean
        try {
            var approx = matcher.evaluate(f)
            result = Arithmetic2.firstResult(approx)
                ?: return null

            val siResult = evaluateRelation(
                f,
                target,
                result,
                x,
                direction
            )
            if (siResult == null) {
                if (Arithmetic2.collectVariables(f, true).size > 1) {
                    return null
                }
                throw CalcException(ErrorCode2.NO_LIMIT)
            }
            valid = siResult
        } catch (e: CalcException) {
            // Only NO_LIMIT leaves this method; every other evaluation error becomes null.
            if (e.code() != ErrorCode2.NO_LIMIT) return null
            throw e
        }
        if (valid) {
            return result
        }
        return null
    }

    /**
     * Takes the limit of a sum as the sum of its terms' limits, finding each one through
     * solveWithFallback. If any term has no limit or the total is undefined, as with ∞ - ∞, a
     * multi-term expression is retried whole through solveFallback.
     */
    private fun solveRecursive(f: Node, variable: String, n: Node, d: Direction): Node? {
        if (depth >= MAX_DEPTH) {
            throw CalcException(ErrorCode2.LIMIT_NOT_FOUND)
        }
        // The running total starts at zero and accumulate folds each term's limit into it. The
        // first term without a limit abandons the sum.
        var solutions: Node? = Arithmetic2.zero()
        val childCount = context.termCount(f)
        try {
            depth++
            for (i in 0 until childCount) {
                val child = Cell(f, i)
                val f1 = context.term(child)
                val subSolution: Node? = solveWithFallback(f1, variable, n, d)
                if (subSolution == null) {
                    solutions = null
                    break
                }
                solutions = context.accumulate(solutions!!, subSolution, true)
            }
            if (solutions == null || Arithmetic2.isUndefined(solutions)) {
                if (childCount > 1) {
                    val fn: Node? = solveFallback(f, variable, n, d)
                    if (fn != null && !Arithmetic2.isUndefined(fn)) {
                        solutions = fn
                    }
                }
            }
            return solutions
        } catch (e: CalcException) {
            // Depth-cap errors and errors on a single term propagate. A sum gets one more try
            // through solveFallback, and if that also gives null, the original exception is
            // rethrown.
            if (e.code() == ErrorCode2.LIMIT_NOT_FOUND || childCount <= 1) {
                throw e
            }
            var fn: Node? = solveFallback(f, variable, n, d)
                ?: throw e

            return fn
        } finally {
            depth--
        }
    }

    /**
     * Tries each strategy in a fixed order and returns the first non-null answer, so earlier
     * stages win when several would apply. A stage may throw instead, which ends the chain for
     * this call.
     */
    private fun solveSingle(f: Node, n: Node, variable: String, angleMode: Direction): Node? {
        val rationalResult = solveRational(f, variable, n, angleMode)
        if (rationalResult != null) {
            return rationalResult
        }
        val m = Arithmetic2
        if (!m.containsOperator(f, Operator.FRACTION)) {
            // The DIRECT rules see the problem as a LIMIT node built from the variable and from
            // copies of n and f.
            val fneo: Node = m.operation(Operator.LIMIT, m.variable(variable), n.copy(false), f.copy(false))
            val k: Node? = ElementSearch.applyRules(
                RuleCategory.DIRECT, context, fneo, ruleSet, variable, true, variable
            )
            if (k != null) {
                return k
            }
        }
        val scaled = solveScaled(f, variable, n)
        if (scaled != null) {
            return scaled
        }

        val sumResult = solveSum(f, variable, n, angleMode)
        if (sumResult != null) {
            return sumResult
        }

        val splitResult = solveSplit(f, variable, n, angleMode)
        if (splitResult != null) {
            return splitResult
        }

        val singleResult = solve(f, variable, n, angleMode)
        if (singleResult != null) {
            return singleResult
        }

        val dispatchResult = solveDispatch(f, variable, n, angleMode)
        if (dispatchResult != null) {
            return dispatchResult
        }

        val solution = splitTerm(f, variable, n, angleMode)
        if (solution != null) {
            return solution
        }
        val getF = solveInRange(f, variable, n, angleMode)
        if (getF != null) {
            return getF
        }

        return null
    }

    /**
     * Public entry point: returns the limit of f as x approaches the point expr in the given
     * direction. A point that is neither a number nor an infinity raises INVALID_POINT. NO_LIMIT
     * and ONE_SIDED_MISMATCH from the search are rethrown, and every other failure, including a
     * null result, becomes LIMIT_NOT_FOUND.
     */
    fun solveEquation(
        f: Node, x: String, expr: Node, angleMode: Direction
    ): Node? {
        // When variable is assigned, we switch to an Evaluator that doesn't contain
        // the variable
        val valueInfo = context.variableInfo(x)
        if (valueInfo != null && valueInfo.value != null) {
            // The field itself is replaced, so later calls and getContext also use the copy
            // without x.
            context = context.derive()
            context.removeVariable(x)
        }
        // The point is evaluated numerically only to classify it; the search receives expr
        // unchanged.
        val algebraContext = context.derive(AngleUnit.APPROXIMATE, EvalFlags.NUMERIC)
        val m = Arithmetic2
        val emd = m.firstResult(algebraContext.evaluate(expr))!!
        val isInfinite = m.isPositiveInfinity(emd) || m.isNegativeInfinity(emd)

        // The limit point has to be a number or an infinity
        if (m.isNumber(emd) || isInfinite) {
            var eAngleMode = angleMode
            // At an infinite point the direction argument is ignored and BOTH is used.
            if (isInfinite) {
                eAngleMode = Direction.BOTH
            }
            // The previous limit-mode flag is restored in finally, so later calls see the context
            // as it was before.
            val hasResults = context.isLimitMode()

            var solution: Node
            try {
                context.setLimitMode(true)
                solution = solveRecursive(f, x, expr, eAngleMode)
                    ?: throw CalcException(ErrorCode2.LIMIT_NOT_FOUND)
            } catch (e: CalcException) {
                if (e.code() in arrayOf(
                        ErrorCode2.NO_LIMIT,
                        ErrorCode2.ONE_SIDED_MISMATCH
                    )
                ) {
                    throw e
                }
                throw CalcException(ErrorCode2.LIMIT_NOT_FOUND)
            } finally {
                context.setLimitMode(hasResults)
            }
            return solution
        }
        throw CalcException(ErrorCode2.INVALID_POINT)
    }

    /**
     * Used when a sum cannot be solved term by term. It tries, in order: the FALLBACK rules on a
     * LIMIT node in lenient mode, then solveSingle on the normalized form, then solveQuadratic,
     * and finally solveInRange.
     */
    private fun solveFallback(f: Node, variable: String, n: Node, direction: Direction): Node? {
        val hasSolution = context.isLenient()
        context.setLenient(true)
        try {
            val maybeNum = Arithmetic2.operation(
                Operator.LIMIT,
                Arithmetic2.variable(variable),
                n.copy(false),
                f.copy(false)
            )
            val algebraicMatch =
                ElementSearch.applyRules(
                    RuleCategory.FALLBACK,
                    context,
                    maybeNum,
                    ruleSet,
                    variable,
                    true,
                    variable
                )
            if (algebraicMatch != null) {
                return algebraicMatch
            }
        } finally {
            context.setLenient(hasSolution)
        }

        val emd = normalize(f)
        if (emd != null) {
            val solutions = solveSingle(emd, n, variable, direction)
            if (solutions != null) {
                return solutions
            }
        }

        val quadratic = solveQuadratic(f, variable, n, direction)
        if (quadratic != null) {
            return quadratic
        }

        val rangeSolution = solveInRange(f, variable, n, direction)
        if (rangeSolution != null) {
            return rangeSolution
        }
        return null
    }

    /**
     * Handles expressions whose last operator is FRACTION and whose last operand is a number, by
     * substitution at a finite point. No FRACTION gives null, so later stages run. A misplaced
     * FRACTION, an exponential or a non-numeric last operand throws before any evaluation, and an
     * infinite point throws NO_LIMIT.
     */
    private fun solveRational(f: Node, x: String, n: Node, angleMode: Direction): Node? {
        val m = Arithmetic2
        val tor = m.operatorOccurrence(f, Operator.FRACTION)
        if (tor == Occurrence.NONE) {
            return null
        }
        if (tor == Occurrence.MISPLACED) {
            throw CalcException(ErrorCode2.LIMIT_NOT_FOUND)
        }
        if (m.hasExponential(f)) {
            throw CalcException(ErrorCode2.UNSUPPORTED_EXPONENTIAL)
        }
        val datum = f as Compound
        val argCount = datum.getOperatorCount()
        for (i in 0 until argCount) {
            if (datum.getOperator(i) === Operator.FRACTION && i != argCount - 1) {
                throw CalcException(ErrorCode2.LIMIT_NOT_FOUND)
            }
            // With argCount operators the operands run from 0 to argCount, so this reads the last
            // operand, the same one on every pass.
            val third = datum.getOperand(argCount)
            if (!Arithmetic2.isNumber(third)) {
                throw CalcException(ErrorCode2.LIMIT_NOT_FOUND)
            }
        }
        if (m.isPositiveInfinity(n) || m.isNegativeInfinity(n)) {
            throw CalcException(ErrorCode2.NO_LIMIT)
        }
        // Every CalcException from here on ends as null. That includes the NO_LIMIT thrown for a
        // missing value or for a two-sided zero.
        try {
            val solutions = m.firstResult(context.evaluateAt(f, x, n))
                ?: throw CalcException(ErrorCode2.NO_LIMIT)

            // A zero value is resolved by direction: RIGHT gives zero, and LEFT gives the
            // magnitude of the last operand, so a last operand of -4 gives 4.
            if (m.isZero(solutions)) {
                if (angleMode == Direction.BOTH) {
                    throw CalcException(ErrorCode2.NO_LIMIT)
                } else if (angleMode == Direction.RIGHT) {
                    return m.zero()
                } else {
                    val maxCorrectSol = m.decimalValue(datum.getOperand(argCount))
                    return m.fromDecimal(maxCorrectSol.abs())
                }
            } else {
                val solution = context.evaluateAt(f, x, n)
                return m.firstResult(solution)
            }
        } catch (_: CalcException) {
            return null
        }
    }

    /**
     * Formats the variable node as text and delegates to solveEquation.
     */
    fun solveEquationText(
        equation: Node,
        variable: Node?,
        expression: Node,
        angleMode: Direction
    ): Node? {
        return solveEquation(
            equation, ExpressionFormatter().toText(variable), expression, angleMode
        )
    }

    /**
     * Two-sided limit by substitution. The substituted value is returned when the point is
     * infinite or when isEquivalent finds that the two side samples agree. Otherwise, f with a
     * single variable raises ONE_SIDED_MISMATCH, the only error that leaves this method, and f
     * with more variables gives null.
     */
    private fun solveDirect(f: Node, x: String, expr: Node): Node? {
        val tempContext = context.derive()
        tempContext.variableScope()!!.assignments().set(x, expr)
        try {
            val exprVal = tempContext.evaluate(f)
            val m = Arithmetic2
            val exprResult = m.firstResult(exprVal)
                ?: return null
            val validSol = m.isPositiveInfinity(expr) || m.isNegativeInfinity(expr)
            if (validSol
                || isEquivalent(f, expr, exprResult, x)
            ) {
                return exprResult
            }
            if (m.collectVariables(f, true).size > 1) {
                return null
            }
            throw CalcException(ErrorCode2.ONE_SIDED_MISMATCH)
        } catch (e: CalcException) {
            if (e.code() == ErrorCode2.ONE_SIDED_MISMATCH) {
                throw e
            }
            return null
        }
    }

    // For a single-argument function, takes the limit of the argument and applies the function to it
    private fun splitTerm(term: Node, variable: String, n: Node, angleMode: Direction): Node? {
        if (!Arithmetic2.isFunctionNode(term)) return null
        val mf = term as OpNode
        if (mf.childCount != 1) return null
        val vm = mf.type
        // FLOOR is skipped because it jumps at integers, so applying it to the argument's limit
        // can give the wrong value.
        if (vm === Operator.FLOOR) return null
        try {
            val sub = solveRecursive(
                (term as OpNode).getChild2(0), variable, n, angleMode
            )
                ?: return null
            // The function is applied, with the node's own attributes, to the limit of its
            // argument.
            val solution = context.applyFunction(
                vm, (term as OpNode).attributes(), sub
            )
            return solution
        } catch (_: CalcException) {
            return null
        }
    }

    // Separates a constant factor from the part that depends on the variable
    private fun splitFactor(expr: Node, variable: String): FactorSplit {
        val m = Arithmetic2
        // Quotients are not split: the constant is 1 and the expression stays whole.
        if (m.containsOperator(expr, Operator.FRACTION)) {
            return FactorSplit(m.one(), expr)
        }
        val split = context.splitConstantFactor(expr, variable)
        // A missing constant throws LIMIT_NOT_FOUND, which solveWithFallback catches and treats as
        // a constant of 1.
        if (split.constant() == null) {
            throw CalcException(ErrorCode2.LIMIT_NOT_FOUND)
        }
        val constant = m.firstResult(context.evaluate(split.constant()!!))
            ?: throw CalcException(ErrorCode2.LIMIT_NOT_FOUND)
        split.setConstant(constant)
        return split
    }

    /**
     * Takes the limit of a product factor by factor. Factors with a finite non-zero limit are
     * folded into the coefficient. Factors tending to zero or an infinity are collected into a
     * leftover product that is solved in one piece, so pairs like x and 1/x can cancel. Example:
     * (x + 2)·x/x at 0 keeps 2, solves x/x to 1, and returns 2.
     */
    private fun solveSplit(f: Node, variable: String, n: Node, angleMode: Direction): Node? {
        val m = Arithmetic2
        if (m.containsOperator(f, Operator.FRACTION)) {
            return null
        }
        val char = Cell(f, 0)
        val argCount = context.factorCount(char)
        if (argCount < 2) {  // fewer than two factors
            return null
        }
        try {
            var fvrai = context.coefficient(char)
            var f2: Node = m.one()
            var f1c = 0
            var i = 0
            while (i < argCount) {
                val ff = context.factorAt(char, i)
                val solver = solveRecursive(ff, variable, n, angleMode) ?: return null
                val plus = context.isNumeratorFactor(char, i)
                if (m.isInfinity(solver) || m.isZero(solver)) {
                    f1c++
                    f2 = if (plus) {
                        context.multiply(f2, ff)
                    } else {
                        context.divide(f2, ff)!!
                    }
                } else {
                    fvrai = if (plus) context.multiply(
                        fvrai, solver
                    )
                    else context.divide(fvrai, solver)!!
                }
                i++
            }
            if (f1c == argCount) {
                return null // every factor tends to zero or infinity
            }
            if (f1c == 0) {
                return fvrai  // every factor has a finite non-zero limit
            }
            // the remaining factors are taken to the limit together
            val sub = solveRecursive(f2, variable, n, angleMode) ?: return null
            return context.multiply(fvrai, sub)
        } catch (e: CalcException) {
            if (e.code() == ErrorCode2.LIMIT_NOT_FOUND) {
                throw e
            }
            return null
        }
    }

    /**
     * Handles a sum with exactly two variable terms a and b whose direct evaluation fails with
     * IRRATIONAL. It passes a² - b² and a - b to solveCombined; their quotient equals a + b.
     * Constant terms are added back afterward. Example at positive infinity: a = √(x² + 1) and b =
     * -x give a numerator of 1, so the limit is 0 plus the constants.
     */
    private fun solveQuadratic(f: Node, variable: String, n: Node, direction: Direction): Node? {
        try {
            // Only expressions that direct evaluation rejects as irrational are rewritten
            context.evaluateAt(f, variable, n)
        } catch (e: CalcException) {
            if (e.code() != ErrorCode2.IRRATIONAL) {
                return null
            }
            val childCount = context.termCount(f)
            var other: Node = Arithmetic2.zero()
            var f2: Node? = null
            var f1: Node? = null
            var i = 0
            while (i < childCount) {
                val char = Cell(f, i)
                val current = context.term(char)
                if (Arithmetic2.containsVariable(current, variable)) {
                    if (f2 == null) {
                        f2 = current
                    } else if (f1 == null) {
                        f1 = current
                    } else {
                        // A third variable term makes the rewrite inapplicable.
                        return null
                    }
                } else {
                    other = context.add(other, current)
                }
                i++
            }
            if (f2 != null && f1 != null) {
                // a - b is rewritten as (a² - b²) / (a + b) form through the conjugate
                val eval2a =
                    context.subtract(context.times(f2, f2), context.times(f1, f1))
                val eval2b = context.subtract(f2, f1)
                val solution = solveCombined(eval2a, eval2b, n, variable, direction)
                    ?: return null
                return context.add(solution, other)
            }
        }
        return null
    }

    /**
     * Substitution stage: expressions with FLOOR are skipped, BOTH goes to solveDirect, and any
     * one-sided direction goes to solveChecked.
     */
    fun solveDispatch(f: Node, x: String, n: Node, direction: Direction): Node? {
        val m = Arithmetic2
        if (m.containsAny(f, *arrayOf<Operator>(Operator.FLOOR))) {
            return null
        }
        return when (direction) {
            Direction.BOTH -> solveDirect(f, x, n)
            Direction.RIGHT -> solveChecked(f, x, n, direction)
            else -> solveChecked(f, x, n, direction)
        }
    }

    companion object {
        // the number of recursive steps before we give up
        private const val MAX_DEPTH = 20

        // maximum number of numeric steps when approaching an infinite limit point
        private const val MAX_ITERATIONS = 1000

        // factor by which the sample point grows on each numeric step
        private const val GROWTH_FACTOR = 1.12

        /**
         * Amount passed to growMagnitude and shrinkMagnitude when solveGeneral moves a non-zero
         * point.
         */
        private val TOLERANCE = BigDecimal(Target.decodeString(""))
        /**
         * Tolerance given to approximatelyEqual when isEquivalent compares the two side samples.
         */
        val EQUALITY_TOLERANCE = BigDecimal(Cell.decodeString(""))
        /**
         * Offset used as the sample point when the limit point is exactly zero.
         */
        private val NEAR_ZERO = BigDecimal.valueOf(1e-50)
        /**
         * Magnitude above which clampToLimits turns a number into an infinity.
         */
        private val LARGE_VALUE = BigDecimal.valueOf(1E20)
        /**
         * Below this magnitude clampToLimits returns zero and compareMagnitudes switches from a
         * ratio to a difference.
         */
        private val SMALL_VALUE = BigDecimal.valueOf(1e-20)
        /**
         * Largest sample magnitude findRoot accepts before giving up.
         */
        private const val MAX_MAGNITUDE = 1e5
        private val DEFAULT_PRECISION = BigDecimal.valueOf(20L)
        /**
         * Absolute tolerance compareMagnitudes uses when either value is below SMALL_VALUE.
         */
        private val DIFF_TOLERANCE = BigDecimal(Cell.decodeString(""))
        /**
         * Bound on ratio - 1 in compareMagnitudes for values away from zero.
         */
        private val RATIO_TOLERANCE = BigDecimal(Target.decodeString(""))

        val largeValue: BigDecimal
            get() = LARGE_VALUE
        val defaultPrecision: BigDecimal
            get() = DEFAULT_PRECISION
    }
}
