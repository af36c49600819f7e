/*
 * Evaluates sums and products of a term over an index between two bounds, finite or infinite.
 * evaluateBounded reduces the bounds and returns a symbolic SUM or PRODUCT node or the empty-range
 * identity where it must. Otherwise it sends the term, or each additive term of a sum, through
 * evaluateSafely. That method splits off an index-free factor with buildOperandPair and hands the
 * rest to dispatchSolve, which tries closed forms, then the rules in formulaParser, then
 * convergence tests, numeric iteration and term-by-term substitution. The calculator property is
 * shared state: evaluateBounded may swap in a fork and changes its policy during evaluation, and
 * every helper reads it.
 */
package android.core

import java.math.BigDecimal

class ValueResolver(calculator: Evaluator) {

    /**
     * Declared before formulaParser, so it is already set when the rule table's initializer passes
     * this to each rule. Only this class can reassign it. evaluateBounded does so when the index
     * variable already has a value, and the fork then stays in place for later calls.
     */
    var calculator: Evaluator = calculator
        private set

    // Variable-value checks registered into a fresh FormulaParser.
    private val formulaParser: FormulaParser = FormulaParser().also { lib ->
        val sumCategory = RuleCategory.SUM
        val productCategory = RuleCategory.PRODUCT
        // Each entry gives a category, a key, a rule object and an array of error codes and keys.
        // dispatchSolve passes formulaParser, together with the category that matches isSum, to
        // ElementSearch. Rules constructed with this receive the resolver, whose public helpers
        // read numeric values out of match bindings.
        lib.addMessage(sumCategory, Animator.decodeString(""), ValueRangeRule(this), arrayOf(SignatureKeys.decode(""), ErrorCode2.DIVERGENT))
        lib.addMessage(sumCategory, Animator.decodeString(""), SignRule2(this), arrayOf(SignatureKeys.decode(""), ErrorCode2.DIVERGENT))
        lib.addMessage(sumCategory, Animator.decodeString(""), ValueSignComparator(this), arrayOf(SignatureKeys.decode(""), Animator.decodeString("")))
        lib.addMessage(sumCategory, SignatureKeys.decode(""), AbsoluteLevelRule(this), arrayOf(Animator.decodeString(""), SignatureKeys.decode(""), Animator.decodeString(""), ErrorCode2.DIVERGENT))
        lib.addMessage(sumCategory, SignatureKeys.decode(""), WithinOneRule(this), arrayOf(ErrorCode2.DIVERGENT))
        lib.addMessage(sumCategory, Animator.decodeString(""), ZeroLevelRule(this), arrayOf(SignatureKeys.decode(""), Animator.decodeString(""), SignatureKeys.decode(""), ErrorCode2.DIVERGENT))
        lib.addMessage(sumCategory, Animator.decodeString(""), RangeValidator(this), arrayOf(ErrorCode2.DIVERGENT))
        lib.addMessage(sumCategory, SignatureKeys.decode(""), DecimalCondition(this), arrayOf(ErrorCode2.UNDEFINED_TERM, ErrorCode2.DIVERGENT))
        lib.addMessage(sumCategory, Animator.decodeString(""), BoundedValueRule(this), arrayOf(ErrorCode2.DIVERGENT, ErrorCode2.UNDEFINED_TERM))
        lib.addMessage(sumCategory, SignatureKeys.decode(""), SubtractCompareOperation(this), arrayOf(Animator.decodeString(""), SignatureKeys.decode(""), Animator.decodeString("")))
        lib.addMessage(sumCategory, SignatureKeys.decode(""), ValueRangeRule3(this), arrayOf(ErrorCode2.UNDEFINED_TERM, Animator.decodeString(""), SignatureKeys.decode("")))
        lib.addMessage(sumCategory, Animator.decodeString(""), LinearTermSolver(this), arrayOf(SignatureKeys.decode(""), ErrorCode2.UNDEFINED_TERM, Animator.decodeString(""), SignatureKeys.decode("")))
        lib.addMessage(sumCategory, Animator.decodeString(""), OneThresholdRule(this), arrayOf(ErrorCode2.UNDEFINED_TERM, SignatureKeys.decode(""), Animator.decodeString("")))
        lib.addMessage(sumCategory, SignatureKeys.decode(""), ExactOneComparison(this), arrayOf(ErrorCode2.UNDEFINED_TERM, Animator.decodeString(""), SignatureKeys.decode("")))
        lib.addMessage(sumCategory, Animator.decodeString(""), AbsoluteValueComparison(this), arrayOf(SignatureKeys.decode(""), Animator.decodeString(""), SignatureKeys.decode("")))
        lib.addMessage(sumCategory, Animator.decodeString(""), ComparisonRule3(this), arrayOf(SignatureKeys.decode(""), Animator.decodeString(""), SignatureKeys.decode("")))
        lib.addMessage(sumCategory, Animator.decodeString(""), ComparisonMatcher(this), arrayOf(ErrorCode2.UNDEFINED_TERM, SignatureKeys.decode(""), Animator.decodeString("")))
        lib.addMessage(sumCategory, SignatureKeys.decode(""), ComparisonRule(this), arrayOf(Animator.decodeString(""), SignatureKeys.decode(""), ErrorCode2.UNDEFINED_TERM))
        lib.addMessage(sumCategory, Animator.decodeString(""), CompareToOneRule(this), arrayOf(ErrorCode2.UNDEFINED_TERM, SignatureKeys.decode(""), Animator.decodeString("")))
        lib.addMessage(sumCategory, SignatureKeys.decode(""), ComparedToOneRule3(this), arrayOf(ErrorCode2.UNDEFINED_TERM, Animator.decodeString(""), SignatureKeys.decode("")))
        lib.addMessage(sumCategory, Animator.decodeString(""), DecimalRangeCheck(this), arrayOf(ErrorCode2.UNDEFINED_TERM, SignatureKeys.decode(""), Animator.decodeString("")))
        lib.addMessage(sumCategory, SignatureKeys.decode(""), ValueCompareCondition(this), arrayOf(ErrorCode2.UNDEFINED_TERM, Animator.decodeString(""), SignatureKeys.decode("")))
        lib.addMessage(sumCategory, Animator.decodeString(""), ValueRangeMatcher(this), arrayOf(ErrorCode2.UNDEFINED_TERM, SignatureKeys.decode(""), Animator.decodeString("")))
        lib.addMessage(sumCategory, SignatureKeys.decode(""), ValueBoundRule(this), arrayOf(ErrorCode2.UNDEFINED_TERM, Animator.decodeString(""), SignatureKeys.decode("")))
        lib.addMessage(sumCategory, Animator.decodeString(""), ExceedsOneRule(this), arrayOf(ErrorCode2.UNDEFINED_TERM, SignatureKeys.decode(""), Animator.decodeString("")))
        lib.addMessage(sumCategory, SignatureKeys.decode(""), SignComparator2(this), arrayOf(Animator.decodeString(""), SignatureKeys.decode(""), Animator.decodeString("")))
        lib.addMessage(sumCategory, SignatureKeys.decode(""), ThresholdComparator3(this), arrayOf(Animator.decodeString(""), SignatureKeys.decode(""), Animator.decodeString("")))
        lib.addMessage(sumCategory, SignatureKeys.decode(""), ThresholdComparator2(this), arrayOf(Animator.decodeString(""), SignatureKeys.decode(""), Animator.decodeString("")))
        lib.addMessage(sumCategory, SignatureKeys.decode(""), MagnitudeComparator(this), arrayOf(Animator.decodeString(""), SignatureKeys.decode(""), Animator.decodeString("")))
        lib.addMessage(sumCategory, SignatureKeys.decode(""), ComparedToOneRule2(this), arrayOf(Animator.decodeString(""), SignatureKeys.decode(""), Animator.decodeString("")))
        lib.addMessage(sumCategory, SignatureKeys.decode(""), PowerRuleChecker(this), arrayOf(Animator.decodeString(""), SignatureKeys.decode(""), Animator.decodeString("")))
        lib.addMessage(sumCategory, SignatureKeys.decode(""), ResultSignCondition(this), arrayOf(Animator.decodeString(""), SignatureKeys.decode(""), Animator.decodeString("")))
        lib.addMessage(sumCategory, SignatureKeys.decode(""), CompareToOneRule(this), arrayOf(ErrorCode2.UNDEFINED_TERM, Animator.decodeString(""), SignatureKeys.decode("")))
        lib.addMessage(sumCategory, Animator.decodeString(""), ComparedToOneRule(this), arrayOf(ErrorCode2.UNDEFINED_TERM, SignatureKeys.decode(""), Animator.decodeString("")))
        lib.addMessage(sumCategory, SignatureKeys.decode(""), SignComparator2(this), arrayOf(Animator.decodeString(""), SignatureKeys.decode(""), Animator.decodeString("")))
        lib.addMessage(sumCategory, SignatureKeys.decode(""), SignOperator(this), arrayOf(Animator.decodeString(""), SignatureKeys.decode("")))
        lib.addMessage(sumCategory, Animator.decodeString(""), SignComparator4(this), arrayOf(SignatureKeys.decode(""), Animator.decodeString("")))
        lib.addMessage(sumCategory, SignatureKeys.decode(""), NegativeResultRule(this), arrayOf(Animator.decodeString(""), SignatureKeys.decode("")))
        lib.addMessage(sumCategory, Animator.decodeString(""), NumericValueCondition(this), arrayOf(SignatureKeys.decode(""), Animator.decodeString("")))
        lib.addMessage(sumCategory, SignatureKeys.decode(""), ZeroValueRule(this), arrayOf(Animator.decodeString(""), SignatureKeys.decode("")))
        lib.addMessage(sumCategory, Animator.decodeString(""), DecimalSignRule(this), arrayOf(ErrorCode2.INVALID_SIGN, SignatureKeys.decode(""), Animator.decodeString("")))
        lib.addMessage(sumCategory, SignatureKeys.decode(""), SignCondition2(this), arrayOf(ErrorCode2.INVALID_SIGN, Animator.decodeString(""), SignatureKeys.decode("")))
        // This entry and the six after it construct their rules without the resolver.
        lib.addMessage(sumCategory, Animator.decodeString(""), ParamCheckRule(), arrayOf(SignatureKeys.decode("")))
        lib.addMessage(sumCategory, Animator.decodeString(""), ParamEqualityCondition(), arrayOf(SignatureKeys.decode("")))
        lib.addMessage(sumCategory, Animator.decodeString(""), ParamComparator(), arrayOf(SignatureKeys.decode("")))
        lib.addMessage(sumCategory, Animator.decodeString(""), ParamCondition(), arrayOf(SignatureKeys.decode("")))
        lib.addMessage(sumCategory, Animator.decodeString(""), ValueEvaluator(), arrayOf(ErrorCode2.DIVERGENT))
        lib.addMessage(sumCategory, SignatureKeys.decode(""), ConstantTermRule(), arrayOf(ErrorCode2.DIVERGENT))
        lib.addMessage(sumCategory, Animator.decodeString(""), ItemFilter(), arrayOf(ErrorCode2.DIVERGENT))
        lib.addMessage(sumCategory, SignatureKeys.decode(""), ValueComparator3(this), arrayOf(ErrorCode2.UNDEFINED_TERM, Animator.decodeString(""), SignatureKeys.decode("")))
        lib.addMessage(sumCategory, Animator.decodeString(""), ThresholdComparator2(this), arrayOf(ErrorCode2.UNDEFINED_TERM, SignatureKeys.decode(""), Animator.decodeString("")))
        lib.addMessage(sumCategory, SignatureKeys.decode(""), ZeroBasedComparison(this), arrayOf(ErrorCode2.UNDEFINED_TERM, Animator.decodeString(""), SignatureKeys.decode("")))
        lib.addMessage(sumCategory, Animator.decodeString(""), SignComparator3(this), arrayOf(ErrorCode2.UNDEFINED_TERM, SignatureKeys.decode(""), Animator.decodeString("")))
        // From here on the entries use productCategory, which is the category dispatchSolve
        // selects when isSum is false.
        lib.addMessage(productCategory, SignatureKeys.decode(""), ItemComparator(this), arrayOf(Animator.decodeString(""), SignatureKeys.decode(""), Animator.decodeString("")))
        lib.addMessage(productCategory, SignatureKeys.decode(""), ValueRangeRule2(this), arrayOf(ErrorCode2.UNDEFINED_TERM, Animator.decodeString(""), SignatureKeys.decode("")))
        lib.addMessage(productCategory, Animator.decodeString(""), ZeroCompareCondition(this), arrayOf(SignatureKeys.decode(""), Animator.decodeString(""), SignatureKeys.decode("")))
        lib.addMessage(productCategory, Animator.decodeString(""), DecimalRangeRule(this), arrayOf(SignatureKeys.decode(""), Animator.decodeString(""), SignatureKeys.decode("")))
        lib.addMessage(productCategory, Animator.decodeString(""), ThresholdComparator(this), arrayOf(SignatureKeys.decode(""), Animator.decodeString(""), SignatureKeys.decode("")))
        lib.addMessage(productCategory, Animator.decodeString(""), DecimalCompareRule(this), arrayOf(SignatureKeys.decode(""), Animator.decodeString(""), SignatureKeys.decode("")))
        lib.addMessage(productCategory, Animator.decodeString(""), SignCondition(this), arrayOf(SignatureKeys.decode(""), Animator.decodeString(""), SignatureKeys.decode("")))
        lib.addMessage(productCategory, Animator.decodeString(""), ComparisonCheck(this), arrayOf(SignatureKeys.decode(""), Animator.decodeString(""), SignatureKeys.decode("")))
        lib.addMessage(productCategory, Animator.decodeString(""), OneCompareCondition(this), arrayOf(SignatureKeys.decode(""), Animator.decodeString(""), SignatureKeys.decode("")))
        lib.addMessage(productCategory, Animator.decodeString(""), MagnitudeComparator2(this), arrayOf(SignatureKeys.decode(""), Animator.decodeString(""), ErrorCode2.DIVERGENT))
        lib.addMessage(productCategory, SignatureKeys.decode(""), ValueRangeFilter(this), arrayOf(Animator.decodeString(""), SignatureKeys.decode(""), Animator.decodeString("")))
        lib.addMessage(productCategory, SignatureKeys.decode(""), RatioClassifier(this), arrayOf(ErrorCode2.UNDEFINED_TERM, Animator.decodeString(""), SignatureKeys.decode(""), Animator.decodeString("")))
        lib.addMessage(productCategory, SignatureKeys.decode(""), ValueComparator(this), arrayOf(ErrorCode2.UNDEFINED_TERM, Animator.decodeString(""), SignatureKeys.decode("")))
        lib.addMessage(productCategory, Animator.decodeString(""), DecimalComparisonEvaluator(this), arrayOf(ErrorCode2.UNDEFINED_TERM, SignatureKeys.decode(""), Animator.decodeString("")))
    }

    // =========================================================================
    // Rule helpers
    // =========================================================================

    fun isPowerOfVariable(pf: Node, variable: String): Boolean {
        // True only for a POWER node whose base satisfies hasVariableNamed for variable, and whose
        // exponent, reached through childForOperator, is a number with an integer value of at
        // least one. For example, x^3 passes, while x^0, x^0.5 and 3^x fail. sumConstantSeries
        // relies on this check before it reads the exponent as an int.
        if (!ExpressionHelper.isOperatorNode(pf)) return false
        val inst = pf as GroupNode2
        if (inst.getMode() != Operator.POWER) return false
        if (!ExpressionHelper.hasVariableNamed((inst as GroupNode2).getChild2(0), variable)) return false
        val exponent = ExpressionHelper.childForOperator(inst)
        if (!ExpressionHelper.isNumber(exponent)) return false
        val value = ExpressionHelper.numericValue(exponent!!)
        // compareTo is used rather than equals, so the scale of the decimal does not affect the
        // test.
        if (value.compareTo(BigDecimal.ONE) < 0) return false
        if (!BigRealMath.util.isInteger(value)) return false
        return true
    }

    /**
     * Only number nodes count. A symbol such as k returns false without being evaluated, 2.5
     * returns false, and 4 returns true.
     */
    fun isIntegerNumber(pf: Node): Boolean {
        if (!ExpressionHelper.isNumber(pf)) return false
        val value = ExpressionHelper.numericValue(pf)
        if (!BigRealMath.util.isInteger(value)) return false
        return true
    }

    fun isNaturalNumber(pf: Node, allowZero: Boolean): Boolean {
        if (!isIntegerNumber(pf)) return false
        // The threshold is 1 without zero and 0 with it. Zero passes only when allowZero is true,
        // and a negative integer fails in both modes.
        return ExpressionHelper.numericValue(pf).signum() >= (if (!allowZero) 1 else 0)
    }

    /**
     * Reads the node bound under key and returns its decimal value, or null when the node has
     * none. An unbound key makes binding!! throw a NullPointerException instead of returning null.
     */
    fun numericBinding(bindings: MatchBindings, key: String): BigDecimal? {
        val binding = bindings.binding(key)
        val node = binding!!.value
        return ExpressionHelper.decimalOrNull(node)
    }

    /**
     * Instance alias of numericBinding with identical behaviour.
     */
    fun resolve(bindings: MatchBindings, key: String): BigDecimal? = numericBinding(bindings, key)

    /**
     * Like numericBinding, but returns null for a number that is not an integer: 2.5 yields null
     * and 3 yields 3.
     */
    fun integerBinding(bindings: MatchBindings, key: String): BigDecimal? {
        val binding = bindings.binding(key)
        val node = binding!!.value
        if (!isIntegerNumber(node)) return null
        return ExpressionHelper.decimalOrNull(node)
    }

    /**
     * Simplifies the bound node before reading it, so an expression that simplifies to a number
     * can qualify. Both ends are strict: with lower 0 and upper 1, a value of -0.5 gives true,
     * while 0 and 1 both give false. A non-numeric result gives false.
     */
    fun bindingAbsBetween(bindings: MatchBindings, lower: BigDecimal, upper: BigDecimal): Boolean {
        val binding = bindings.binding(Animator.decodeString(""))
        val simplified = calculator.simplify(binding!!.value)
        val value = ExpressionHelper.decimalOrNull(simplified) ?: return false
        if (value.abs().compareTo(lower) <= 0) return false
        return value.abs().compareTo(upper) < 0
    }

    /**
     * Both nodes must be natural numbers under the same allowZero rule, and compareTo(...) < 1
     * accepts the first being less than or equal to the second. So 2 and 5, or 3 and 3, give true,
     * while 5 and 2 give false.
     */
    fun isValidNaturalRange(bindings: MatchBindings, allowZero: Boolean): Boolean {
        val first = bindings.binding("")!!.value
        val second = bindings.binding("")!!.value
        if (isNaturalNumber(first, allowZero) && isNaturalNumber(second, allowZero)) {
            return ExpressionHelper.numericValue(first).compareTo(ExpressionHelper.numericValue(second)) < 1
        }
        return false
    }

    // =========================================================================
    // Bounded evaluation
    // =========================================================================

    fun evaluateBounded(
        expression: Node, variable: Node?, lower: Node, upper: Node, isSum: Boolean,
    ): Node {
        // Use a child context when the variable already has a value
        val varName = extractText(variable, isSum)
        // The clearing is applied to the fork that now sits in calculator, so the index stays free
        // while the term is evaluated. The property keeps pointing at that fork after this call
        // returns.
        if (calculator.findVariable(varName)?.value != null) {
            this.calculator = calculator.fork()
            calculator.clearVariable(varName)
        }

        // Check boundary constraints
        if (!checkBoundaries(expression, variable, lower, upper, isSum).let { it == null || it })
            // checkBoundaries answers true, false or null. Only false, which means a term with a
            // nonzero limit at an infinite bound, raises DIVERGENT. A null answer lets evaluation
            // go on.
            throw CalcException(ErrorCode2.DIVERGENT)

        // Evaluate bounds
        val expander = calculator.fork(Context2.SIMPLIFY, Options.EXPAND)
        // Bounds are evaluated by a fork in SIMPLIFY context with EXPAND. firstOfList keeps the
        // first result, and !! throws if evaluation yields none.
        val aReduced = ExpressionHelper.firstOfList(expander.evaluateNode(lower))!!
        val bReduced = ExpressionHelper.firstOfList(expander.evaluateNode(upper))!!

        // Symbolic bounds stay as an unevaluated operator
        if (!ExpressionHelper.isNumber(aReduced) && !ExpressionHelper.isPositiveInfinity(aReduced) && !ExpressionHelper.isNegativeInfinity(aReduced)) {
            // A lower bound that is neither a number nor an infinity cannot be stepped through.
            // When the calculator permits symbolic results, the expression comes back as an
            // unevaluated SUM or PRODUCT node with the reduced bounds. A null variable cannot be
            // placed in that node and is rejected.
            if (!calculator.symbolicAllowed()) throw CalcException(ErrorCode2.INVALID_LOWER_BOUND)
            if (variable == null) throw CalcException(ErrorCode2.MISSING_VARIABLE)
            return buildOperatorNode(expression, variable, aReduced, bReduced, isSum)
        }

        // Same handling for a symbolic upper bound. This point is reached only with a numeric or
        // infinite lower bound.
        if (!ExpressionHelper.isNumber(bReduced) && !ExpressionHelper.isPositiveInfinity(bReduced) && !ExpressionHelper.isNegativeInfinity(bReduced)) {
            if (!calculator.symbolicAllowed()) throw CalcException(ErrorCode2.INVALID_UPPER_BOUND)
            if (variable == null) throw CalcException(ErrorCode2.MISSING_VARIABLE)
            return buildOperatorNode(expression, variable, aReduced, bReduced, isSum)
        }

        // Worked cases: a = 1, b = 5 gives diff 4 and trip 1; a = +inf gives trip -1; a = 1, b =
        // +inf gives trip 1. A diff that is not a decimal, with no infinite bound to decide the
        // case, leaves trip null.
        val diff = calculator.subtract(bReduced, aReduced)
        // An infinite bound has no decimal difference: the range is empty when it runs from +inf or to -inf
        val trip = ExpressionHelper.decimalOrNull(diff)?.signum()
            ?: if (ExpressionHelper.isPositiveInfinity(aReduced) || ExpressionHelper.isNegativeInfinity(bReduced)) -1
            else if (ExpressionHelper.isNegativeInfinity(aReduced) || ExpressionHelper.isPositiveInfinity(bReduced)) 1 else null

        // Empty range
        if (trip == null || trip < 0) {
            // The identity of the operation is returned for a reversed or undecidable range.
            // Summing from 5 to 1 yields 0, and the product over the same range yields 1.
            return if (isSum) ExpressionHelper.getZeroNode() else ExpressionHelper.getOneNode()
        }

        // Evaluate for each term
        var result: Node = ExpressionHelper.getZeroNode()
        // childCount serves as the number of additive terms handed to termAt. It also decides
        // below whether telescoping is attempted and whether DIVERGENT becomes INDETERMINATE. For
        // a product the result is overwritten, so the zero start matters only for sums.
        val termCount = calculator.childCount(expression)

        // The previous policy is restored in the finally block. Every exit, including a thrown
        // CalcException, therefore leaves the calculator with the policy it had on entry.
        val oldMethod = calculator.policy()
        calculator.setPolicy(DefaultPolicy.SUMMATION)
        try {
            var sawException: CalcException? = null
            if (isSum) {
                // A sum is evaluated term by term and the results are added. The first term that
                // throws ends the loop, and its exception is kept for the telescoping attempt
                // instead of being thrown at once.
                for (i in 0 until termCount) {
                    try {
                        val cell = Cell(expression, i)
                        val evaluated = evaluateSafely(calculator.termAt(cell.node, cell.index), varName, aReduced, bReduced, isSum)
                        result = calculator.addTerms(result, evaluated)
                    } catch (e: CalcException) {
                        sawException = e
                        break
                    }
                }
            } else {
                try {
                    // A product is evaluated as a whole, since a product of sums does not split
                    // into a sum of products the way a sum splits over its terms.
                    result = evaluateSafely(expression, varName, aReduced, bReduced, isSum)
                } catch (e: CalcException) {
                    sawException = e
                }
            }

            try {
                // Two-term forms may still telescope
                if (sawException != null) {
                    // Telescoping needs exactly two terms, so any other count rethrows the stored
                    // exception. A null answer from solveShiftedForm rethrows it too.
                    if (termCount != 2) throw sawException
                    result = solveShiftedForm(expression, varName, aReduced, bReduced, isSum) ?: throw sawException
                }
                // Simplification is applied only in SIMPLIFY context; other contexts receive the
                // accumulated result as it stands.
                return if (calculator.currentContext() == Context2.SIMPLIFY) calculator.simplify(result) else result
            } catch (e: CalcException) {
                // A diverging part of a multi-term sum makes the whole result indeterminate
                if (termCount > 1 && e.payload == ErrorCode2.DIVERGENT) {
                    // This catch also sees exceptions rethrown from the telescoping branch and
                    // from simplify. With a single term, DIVERGENT passes through unchanged, and
                    // every other code is rethrown as it is.
                    throw CalcException(ErrorCode2.INDETERMINATE)
                }
                throw e
            }
        } finally {
            calculator.setPolicy(oldMethod)
        }
    }

    /**
     * Evaluates one term as a factor times the result of dispatchSolve on the rest. If
     * buildOperandPair throws, the factor is one and the rest is the whole term, so a failed split
     * only loses the factoring, not the evaluation.
     */
    fun evaluateSafely(
        pf: Node, varName: String, a: Node, b: Node, isSum: Boolean,
    ): Node {
        var resin: Node
        var resout: Node

        // Extract multiplicative factor
        try {
            val split = buildOperandPair(pf, varName, isSum)
            resin = split.first!!
            resout = split.second!!
        } catch (e: CalcException) {
            resin = ExpressionHelper.getOneNode()
            resout = pf
        }

        // Evaluate inner expression
        val gcdOut = calculator.suppressErrors()
        // The value returned by suppressErrors is written back in the finally block, so the
        // calculator's error-suppression setting is restored on every exit.
        try {
            val innerResult = dispatchSolve(resout, a, b, varName, isSum)
            return calculator.multiply(innerResult, resin)
        } catch (e: CalcException) {
            // A diverging rest multiplied by a zero factor yields zero instead of an error; for
            // example, a term 0 * k summed to +inf returns 0.
            if (e.payload == ErrorCode2.DIVERGENT && ExpressionHelper.isZero(resin)) {
                return ExpressionHelper.getZeroNode()
            }
            throw e
        } finally {
            calculator.setSuppressErrors(gcdOut)
        }
    }

    /**
     * Returns a pair: the first node is the index-free factor, the second is the rest, and state
     * carries the isSum flag. Terms containing UNSUPPORTED anywhere are returned whole with a
     * factor of one. Only sums split off a constant, because in a product a constant factor would
     * be repeated once per term rather than appear once. The later steps reshape the rest and,
     * where they change its value, adjust the factor to match.
     */
    fun buildOperandPair(pf: Node, s: String, state: Boolean): ValuePair {
        if (ExpressionHelper.hasOperatorDeep(pf, Operator.UNSUPPORTED)) {
            val oneNode = ExpressionHelper.getOneNode()
            return ValuePair(oneNode, pf)
        }

        val result: ValuePair = if (state) {
            splitConstantFactor(pf, s)
        } else {
            val oneNode = ExpressionHelper.getOneNode()
            ValuePair(oneNode, pf)
        }

        // numberOfTerms counts the factors of the rest and is reused by the next two loops.
        val solver = ExpressionSolver2(calculator)
        val cell = Cell(result.second!!, 0)
        val numberOfTerms = calculator.factorCount(cell)

        // Pull signs of polynomial bases into the factor
        if (state) {
            // Each power whose base is a pure polynomial in s without a positive leading
            // coefficient gets its base negated through transferToAncestor, and each such factor
            // toggles any. The factor is negated at the end only when the number of toggles is
            // odd, so two flipped bases leave it unchanged.
            var any = false
            for (i in 0 until numberOfTerms) {
                val node = calculator.factorAt(cell, i)
                if (ExpressionHelper.hasOperatorType(node, Operator.POWER)) {
                    val trial: Node = (node as GroupNode2).getChild2(0)
                    if (solver.expressionType(trial, s) == Verdict.PURE && !solver.hasPositiveLeading(trial, s)) {
                        any = any xor true
                        ExpressionHelper.transferToAncestor(node, calculator.negate(trial))
                    }
                }
            }
            if (any) {
                result.first = calculator.negate(result.first!!)
            }
        }

        // Move the constant part c^k of an exponent p(x) + k into the factor
        if (state) {
            // For a power with an index-free base c and a pure polynomial exponent whose constant
            // term k is a nonzero integer, c^k moves into the factor and k leaves the exponent.
            // For example, 2^(x + 3) in the numerator multiplies the factor by 8 and becomes 2^x;
            // in the denominator the factor is divided by 8 instead.
            val cell2 = Cell(result.second!!, 0)
            for (i in 0 until numberOfTerms) {
                val nodexpon = calculator.factorAt(cell2, i)
                if (ExpressionHelper.hasOperatorType(nodexpon, Operator.POWER)) {
                    val base: Node = (nodexpon as GroupNode2).getChild2(0)
                    if (!ExpressionHelper.containsVariable(base, s)) {
                        val expon: Node = ExpressionHelper.childForOperator(nodexpon)!!
                        if (ExpressionHelper.containsVariable(expon, s) && solver.expressionType(expon, s) == Verdict.PURE) {
                            val solution: Node = solver.coefficientOfDegree(expon, 0, s)
                            if (isIntegerNumber(solution) && !ExpressionHelper.isZero(solution)) {
                                val powerTerm: Node = calculator.power(base, solution)
                                val product: Node = if (calculator.isNumeratorFactor(cell2, i)) {
                                    calculator.multiply(result.first!!, powerTerm)
                                } else {
                                    calculator.divide(result.first!!, powerTerm)!!
                                }
                                // The factor and the exponent change together, which keeps factor
                                // times rest equal to the original term. replaceChild edits the
                                // power node inside the rest directly.
                                result.first = product
                                (nodexpon as GroupNode2).replaceChild(1, calculator.subtract(expon, solution))
                            }
                        }
                    }
                }
            }
        }

        // Combine c1^x * c2^x ... into (c1 * c2 ...)^x
        val cell3 = Cell(result.second!!, 0)
        // This combining step runs for products as well as for sums.
        val numberOfTerms2 = calculator.factorCount(cell3)

        // Every factor must be a power whose exponent satisfies hasVariableNamed for s; the first
        // failure ends the scan.
        var allPowersOfVariable = true
        for (i in 0 until numberOfTerms2) {
            val exponMultiplicand: Node = calculator.factorAt(cell3, i)
            if (!ExpressionHelper.hasOperatorType(exponMultiplicand, Operator.POWER)) {
                allPowersOfVariable = false
                break
            }
            if (!ExpressionHelper.hasVariableNamed(ExpressionHelper.childForOperator(exponMultiplicand as GroupNode2), s)) {
                allPowersOfVariable = false
                break
            }
        }

        // With at least two such factors, numerator bases are multiplied and denominator bases
        // divided out, and the rest becomes a single power. For example, 2^x * 3^x / 5^x becomes
        // (6/5)^x. A lone factor is left as it is.
        if (allPowersOfVariable && numberOfTerms2 > 1) {
            var sum: Node = ExpressionHelper.getOneNode().copy(false)
            for (i in 0 until numberOfTerms2) {
                val exponMultiplicand: Node = calculator.factorAt(cell3, i)
                val base: Node = (exponMultiplicand as GroupNode2).getChild2(0)
                sum = if (calculator.isNumeratorFactor(cell3, i)) {
                    calculator.multiply(sum, base)
                } else {
                    calculator.divide(sum, base)!!
                }
            }
            result.second = ExpressionHelper.buildNode(Operator.POWER, sum, ExpressionHelper.variableOf(s))
        }

        // Replace c^x with |c| < 1 by (1/c)^x on the other side of the fraction
        val cell4 = Cell(result.second!!, 0)
        // Looks for the first power with exponent s and a numeric base strictly between -1 and 1.
        // Factors with a non-numeric base or with |c| >= 1 are skipped.
        val numberOfTerms3 = calculator.factorCount(cell4)

        for (i in 0 until numberOfTerms3) {
            val exponPowerTerm: Node = calculator.factorAt(cell4, i)
            if (!ExpressionHelper.hasOperatorType(exponPowerTerm, Operator.POWER)) {
                continue
            }
            if (!ExpressionHelper.hasVariableNamed(ExpressionHelper.childForOperator(exponPowerTerm as GroupNode2), s)) {
                continue
            }
            val frac = ExpressionHelper.decimalOrNull((exponPowerTerm as GroupNode2).getChild2(0))
            if (frac == null || frac.abs().compareTo(BigDecimal.ONE) >= 0) {
                continue
            }

            // Once such a factor is found, the rest is rebuilt from all its factors. Each
            // qualifying c^s in the numerator becomes a division by (1/c)^s, and each in the
            // denominator becomes a multiplication by it, so 0.5^x * x becomes x / 2^x. Other
            // factors keep their original position.
            var sum: Node = ExpressionHelper.getOneNode().copy(false)

            for (i2 in 0 until numberOfTerms3) {
                val isAddition = calculator.isNumeratorFactor(cell4, i2)
                val exponPowerTerm2 = calculator.factorAt(cell4, i2)

                if (ExpressionHelper.hasOperatorType(exponPowerTerm2, Operator.POWER)) {
                    if (ExpressionHelper.hasVariableNamed(ExpressionHelper.childForOperator(exponPowerTerm2 as GroupNode2), s)) {
                        val exponPowerTerm3: Node = (exponPowerTerm2 as GroupNode2).getChild2(0)
                        val frac2 = ExpressionHelper.decimalOrNull(exponPowerTerm3)
                        if (frac2 != null && frac2.abs().compareTo(BigDecimal.ONE) < 0) {
                            val sumOperator = ExpressionHelper.buildNode(Operator.POWER, 
                                calculator.reciprocal(exponPowerTerm3),
                                ExpressionHelper.variableOf(s),
                            )
                            sum = if (isAddition) {
                                calculator.divide(sum, sumOperator)!!
                            } else {
                                calculator.multiply(sum, sumOperator)
                            }
                            continue
                        }
                    }
                }

                sum = if (isAddition) {
                    calculator.multiply(sum, exponPowerTerm2.copy(false))
                } else {
                    calculator.divide(sum, exponPowerTerm2.copy(false))!!
                }
            }
            // The method returns right after the first rebuild, because the inner loop has already
            // handled every qualifying factor. When none qualifies, the rest is returned as the
            // earlier steps left it.
            result.second = sum
            cell4.node = result.second!!
            return result
        }

        return result
    }

    /** Splits [pf] into its factors free of [s] and the rest: a sum of c*f(k) is c times the sum of f(k). */
    private fun splitConstantFactor(pf: Node, s: String): ValuePair {
        // Factors containing s are multiplied into rest, or divided out of it when they sit in the
        // denominator, and every other factor goes the same way into constant. Both start at one,
        // so 3 * k^2 / 5 gives constant 3/5 and rest k^2, and a term without s gives rest one.
        val cell = Cell(pf, 0)
        var constant: Node = ExpressionHelper.getOneNode()
        var rest: Node = ExpressionHelper.getOneNode()
        for (i in 0 until calculator.factorCount(cell)) {
            val factor = calculator.factorAt(cell, i)
            val numerator = calculator.isNumeratorFactor(cell, i)
            if (ExpressionHelper.containsVariable(factor, s)) {
                rest = if (numerator) calculator.multiply(rest, factor) else calculator.divide(rest, factor)
            } else {
                constant = if (numerator) calculator.multiply(constant, factor) else calculator.divide(constant, factor)
            }
        }
        return ValuePair(constant, rest)
    }

    /**
     * Builds the unevaluated SUM or PRODUCT node with the children variable, lower bound, upper
     * bound and the term after Lookup.convertExpression. This is the same child order
     * dispatchSolve uses for its rule-matching node. The variable and the bounds are added through
     * copy(false).
     */
    fun buildOperatorNode(
        pf: Node,
        variable: Node,
        aReduced: Node,
        bReduced: Node,
        isSum: Boolean,
    ): Node {
        val newpf = Lookup(calculator).convertExpression(pf)
        val system = if (isSum) Operator.SUM else Operator.PRODUCT

        return ExpressionHelper.buildNode(
            system, variable.copy(false),
            aReduced.copy(false), bReduced.copy(false), newpf,
        )
    }

    /**
     * Returns true only when the lower bound is not -inf and the upper bound is not +inf; for a
     * product with such a bound it answers null. For a sum it takes the limit of the term at each
     * infinite bound. A nonzero numeric limit gives false, and a non-numeric limit or a
     * CalcException gives null. Zero limits also end at null, since a vanishing term is required
     * for convergence but does not prove it.
     */
    fun checkBoundaries(pf: Node, variable: Node?, lower: Node, upper: Node, isSum: Boolean): Boolean? {
        val lowerInfinite = ExpressionHelper.isNegativeInfinity(lower)
        val upperInfinite = ExpressionHelper.isPositiveInfinity(upper)
        if (!lowerInfinite && !upperInfinite) {
            return true
        }
        if (!isSum) {
            return null
        }
        try {
            // The limits are taken with a SIMPLIFY fork; the lower bound is approached from the
            // right and the upper bound from the left.
            val forked = calculator.fork(Context2.SIMPLIFY)
            val limitSolver = EquationSolver(forked)
            // The term has to tend to zero at an infinite bound
            if (lowerInfinite) {
                val limit = limitSolver.solveEquation(pf, extractText(variable, isSum), lower, Direction.RIGHT)
                if (!ExpressionHelper.isNumber(limit)) return null
                if (ExpressionHelper.numericValue(limit!!).signum() != 0) return false
            }
            if (upperInfinite) {
                val limit = limitSolver.solveEquation(pf, extractText(variable, isSum), upper, Direction.LEFT)
                if (!ExpressionHelper.isNumber(limit)) return null
                if (ExpressionHelper.numericValue(limit!!).signum() != 0) return false
            }
        } catch (e: CalcException) {
        }
        return null
    }

    // =========================================================================
    // Dispatch
    // =========================================================================

    fun dispatchSolve(
        pf: Node, pfa: Node, pfb: Node, variable: String, isSum: Boolean,
    ): Node {
        // Special cases with closed forms
        solveOffsetCase(pf, variable, pfa, pfb, isSum)?.let { return it }
        // Each closed-form helper returns null when its case does not apply, so the next one is
        // tried. Several of them throw DIVERGENT straight away for an infinite bound, which ends
        // dispatch there, so their order decides which case wins.
        solveAbsoluteCase(pf, variable, pfa, pfb, isSum)?.let { return it }
        sumArithmeticSeries(pf, variable, pfa, pfb, isSum)?.let { return it }
        sumConstantSeries(pf, variable, pfa, pfb, isSum)?.let { return it }

        // The rule table is consulted only for terms free of UNSUPPORTED. The term is wrapped into
        // a SUM or PRODUCT node with the index, copied bounds and a copied term, and ElementSearch
        // matches it against the entries of the category chosen by isSum.
        if (!ExpressionHelper.hasOperatorDeep(pf, Operator.UNSUPPORTED)) {
            val operatorType = if (isSum) Operator.SUM else Operator.PRODUCT
            val ruleNode = ExpressionHelper.buildNode(
                operatorType, ExpressionHelper.variableOf(variable),
                pfa.copy(false), pfb.copy(false), pf.copy(false),
            )
            val cat = if (isSum) RuleCategory.SUM else RuleCategory.PRODUCT
            val matched = ElementSearch().find(
                cat, calculator, ruleNode, formulaParser, variable, true, variable,
            )
            // A null match falls through to the convergence tests.
            if (matched != null) return matched
        }

        // Convergence tests for infinite bounds
        solveTrivialCase(pf, pfa, pfb, variable, isSum)?.let { return it }
        // solveSquareForm needs a sum to +inf, and iterateNumerically needs exactly one infinite
        // side; each returns null when its shape does not match.
        solveSquareForm(pf, variable, pfa, pfb, isSum)?.let { return it }
        iterateNumerically(pf, variable, pfa, pfb, isSum)?.let { return it }

        // Last resort: term-by-term evaluation
        val da = if (ExpressionHelper.isNumber(pfa)) ExpressionHelper.numericValue(pfa) else null
        // Term-by-term evaluation needs both bounds to be numbers. An infinite or symbolic bound
        // leaves da or db null, sumOverRange then returns null, and the whole dispatch ends with
        // INDETERMINATE.
        val db = if (ExpressionHelper.isNumber(pfb)) ExpressionHelper.numericValue(pfb) else null
        val numericResult = sumOverRange(pf, variable, da, db, isSum)
            ?: throw CalcException(ErrorCode2.INDETERMINATE)
        return numericResult
    }

    // =========================================================================
    // Cases
    // =========================================================================

    fun solveSquareForm(pf: Node, variable: String, pfLower: Node, pfUpper: Node, isSum: Boolean): Node? {
        // Handles sums to +inf without UNSUPPORTED operators. The left operand must be a pure
        // polynomial in the index of degree at most one, and the right operand a pure polynomial
        // of degree at most two. A right degree of three or more gives null, degree one throws
        // DIVERGENT, and degrees zero or two go on to factorization.
        if (!isSum) return null
        if (!ExpressionHelper.isPositiveInfinity(pfUpper)) return null
        if (ExpressionHelper.hasOperatorDeep(pf, Operator.UNSUPPORTED)) return null

        val cell0 = Cell(pf, 0)
        val solver = ExpressionSolver2(calculator)
        val baseExpr = calculator.leftOperandOf(cell0)
        val baseResult = solver.expressionType(baseExpr, variable)
        if (baseResult != Verdict.PURE) return null
        if (solver.classifyDegree(baseExpr, variable) > 1) return null

        val expExpr = calculator.rightOperandOf(cell0)
        if (solver.expressionType(expExpr, variable) != Verdict.PURE) return null
        val expDegree = solver.classifyDegree(expExpr, variable)
        if (expDegree > 2) return null
        if (expDegree == 1) throw CalcException(ErrorCode2.DIVERGENT)

        // The term is factorized with respect to the index and handed to solveShiftedForm only
        // when the result has exactly two children, the shape telescoping needs.
        val expany = calculator.factorize(pf, variable) ?: return null

        if (calculator.childCount(expany) != 2) return null

        return solveShiftedForm(expany, variable, pfLower, pfUpper, isSum)
    }

    /**
     * Tries telescoping for a two-term sum T0(k) + T1(k) to +inf by comparing values at the lower
     * bound L and at L + 1. If T0(L) equals -T1(L + 1), the result is T1(L) plus T0 at the upper
     * bound. Otherwise, if T0(L + 1) equals -T1(L), it is T0(L) plus T1 at the upper bound. For
     * example, 1/k - 1/(k + 1) from 1 has T0(2) = 1/2 = -T1(1), giving 1 plus the second term
     * evaluated at +inf.
     */
    fun solveShiftedForm(pf: Node, variable: String, pfLower: Node, pfUpper: Node, isSum: Boolean): Node? {
        if (!isSum) return null
        if (!ExpressionHelper.isPositiveInfinity(pfUpper)) return null

        val term = calculator.termAt(pf, 0)
        val seriesItem2 = calculator.termAt(pf, 1)

        val lowerPlusOne = calculator.add(pfLower, ExpressionHelper.getOneNode())

        // If either term is free of the index, null is returned and the caller keeps its original
        // exception.
        if (ExpressionHelper.containsVariable(term, variable) &&
            ExpressionHelper.containsVariable(seriesItem2, variable)
        ) {
            // Each substitution keeps only its first result; an empty result makes the method
            // return null.
            var termAtLower = ExpressionHelper.firstOfList(calculator.substitute(term, variable, pfLower)) ?: return null
            val termAtNext = ExpressionHelper.firstOfList(calculator.substitute(term, variable, lowerPlusOne)) ?: return null
            val seriesAtLower = ExpressionHelper.firstOfList(calculator.substitute(seriesItem2, variable, pfLower)) ?: return null
            val seriesAtNext = ExpressionHelper.firstOfList(calculator.substitute(seriesItem2, variable, lowerPlusOne)) ?: return null

            // Telescoping: one term cancels the other shifted by one
            val seriesPair: Node
            // The match is tested with canApply in EXACT mode against the negated value of the
            // other term.
            if (termAtLower.canApply(calculator.negate(seriesAtNext), CompareMode.EXACT)) {
                seriesPair = ExpressionHelper.firstOfList(calculator.substitute(term, variable, pfUpper)) ?: return null
                termAtLower = seriesAtLower
            } else {
                if (!termAtNext.canApply(calculator.negate(seriesAtLower), CompareMode.EXACT)) {
                    return null
                }
                seriesPair = ExpressionHelper.firstOfList(calculator.substitute(seriesItem2, variable, pfUpper)) ?: return null
            }
            return calculator.add(termAtLower, seriesPair)
        }
        return null
    }

    /**
     * Sums the constant term one, so the result is the number of index values from a up to b in
     * steps of one. An infinite bound throws DIVERGENT, and a symbolic bound gives null.
     */
    fun solveOffsetCase(pf: Node, variable: String, pfLower: Node, pfUpper: Node, isSum: Boolean): Node? {
        if (!isSum) return null
        if (!ExpressionHelper.isOne(pf)) return null

        if (ExpressionHelper.isNegativeInfinity(pfLower) || ExpressionHelper.isPositiveInfinity(pfLower) ||
            ExpressionHelper.isNegativeInfinity(pfUpper) || ExpressionHelper.isPositiveInfinity(pfUpper)) {
            throw CalcException(ErrorCode2.DIVERGENT)
        }
        if (!ExpressionHelper.isNumber(pfLower)) return null
        val da = ExpressionHelper.numericValue(pfLower)
        if (!ExpressionHelper.isNumber(pfUpper)) return null
        val db = ExpressionHelper.numericValue(pfUpper)

        val m = calculator.math()
        // Worked count: a = 1.5, b = 4 gives n = 1, floor(4 - 0.5) = 3 and 3 - 1 = 2. The returned
        // 2 + 1 = 3 counts 1.5, 2.5 and 3.5. With integer bounds the count is b - a + 1.
        val n = m.floor(da)
        // Number of terms a, a + 1, ... up to b
        val count = m.subtract(m.floor(m.subtract(db, m.subtract(da, n))), n)
        return ExpressionHelper.numberFromDecimal(count.add(BigDecimal.ONE))
    }

    /**
     * Applies when hasVariableNamed holds for the whole term, summing the index values a, a + 1,
     * ... up to b. Infinite bounds throw DIVERGENT and symbolic ones give null.
     */
    fun sumArithmeticSeries(pf: Node, variable: String, pfLower: Node, pfUpper: Node, isSum: Boolean): Node? {
        if (!isSum) return null
        if (!ExpressionHelper.hasVariableNamed(pf, variable)) return null

        if (ExpressionHelper.isNegativeInfinity(pfLower) || ExpressionHelper.isPositiveInfinity(pfLower) ||
            ExpressionHelper.isNegativeInfinity(pfUpper) || ExpressionHelper.isPositiveInfinity(pfUpper)) {
            throw CalcException(ErrorCode2.DIVERGENT)
        }
        if (!ExpressionHelper.isNumber(pfLower)) return null
        val da = ExpressionHelper.numericValue(pfLower)
        if (!ExpressionHelper.isNumber(pfUpper)) return null
        val db = ExpressionHelper.numericValue(pfUpper)

        val m = calculator.math()
        val n = m.floor(da)
        val one = BigDecimal.ONE
        val count = m.subtract(m.floor(m.subtract(db, m.subtract(da, n))), n).add(one)
        val even = !m.isOddInteger(count)
        // Uses the same count as solveOffsetCase; last is the final index value, a + count - 1.
        val last = da.add(count).subtract(one)
        // (first + last) * count / 2, split for odd counts
        val result: BigDecimal = if (even) {
            // Even count: 1 to 4 has count 4 and last 4, giving (1 + 4) * (4 / 2) = 10.
            m.multiply(m.add(da, last), count.divide(BigRealMath.two()))
        } else {
            // Odd count: (first + last) times (count - 1) / 2, plus half of first + last; 1 to 3
            // gives 4 * 1 + 4 / 2 = 6.
            val half = count.subtract(one).divide(BigRealMath.two())
            m.add(m.multiply(m.add(da, last), half), m.divide(m.add(last, da), BigRealMath.two()))
        }
        return calculator.numberNode(result, false, false)
    }

    /**
     * For a product with lower bound -inf or upper bound +inf, judges convergence from the
     * polynomial degrees of the left and right operands of its single child. A term with several
     * children is first evaluated exactly on a fork and must reduce to one child; otherwise the
     * method returns null.
     */
    fun solveTrivialCase(pf: Node, pfLower: Node, pfUpper: Node, variable: String, isSum: Boolean): Node? {
        if (isSum) return null
        val isNegInf = ExpressionHelper.isNegativeInfinity(pfLower)
        val isPosInf = ExpressionHelper.isPositiveInfinity(pfUpper)
        if (!isNegInf && !isPosInf) return null

        var current = pf
        if (calculator.childCount(pf) > 1) {
            val forked = calculator.fork()
            forked.setExact(true)
            current = ExpressionHelper.firstOfList(forked.evaluateNode(current)) ?: return null
            if (calculator.childCount(current) != 1) return null
        }
        val leading = Cell(current, 0)
        val solver = ExpressionSolver2(calculator)

        // Obtain the exponent for left and right
        val leadingExpLeft = calculator.leftOperandOf(leading)
        val leadingExpRight = calculator.rightOperandOf(leading)

        // The left operand may be free of the index, in which case its degree stays zero; the
        // right operand must be a pure polynomial in every case.
        var degA = 0
        val isA = ExpressionHelper.containsVariable(leadingExpLeft, variable)
        if (isA && solver.expressionType(leadingExpLeft, variable) != Verdict.PURE) return null
        if (solver.expressionType(leadingExpRight, variable) != Verdict.PURE) return null

        val rootFinder = ExpressionSolver(calculator)
        val rootExists = rootFinder.hasRootBetween(current, pfLower, pfUpper, variable)
        // A root of the term between the bounds throws UNDEFINED_TERM before any degrees are
        // compared. A null answer from hasRootBetween is treated as no root.
        if (rootExists != null && rootExists) throw CalcException(ErrorCode2.UNDEFINED_TERM)

        if (isA) degA = solver.classifyDegree(leadingExpLeft, variable)
        val degB = solver.classifyDegree(leadingExpRight, variable)

        // Decision by degree: both zero gives null; left above right throws DIVERGENT; left below
        // right returns zero, for example left degree 1 with right degree 2. Equal degrees go on
        // to compare the coefficients at that degree.
        if (degA == 0 && degB == 0) return null
        if (degA > degB) throw CalcException(ErrorCode2.DIVERGENT)
        if (degA < degB) return ExpressionHelper.getZeroNode()

        // Compare the coefficients of the largest exponent
        val constA = solver.coefficientOfDegree(leadingExpLeft, degA, variable)
        val constB = solver.coefficientOfDegree(leadingExpRight, degA, variable)
        val vala = ExpressionHelper.decimalOrNull(constA) ?: return null
        val valb = ExpressionHelper.decimalOrNull(constB) ?: return null

        // Coefficients with no decimal value give null. A smaller left coefficient gives zero,
        // equal ones give INDETERMINATE, and a larger one gives DIVERGENT.
        val comp = vala.compareTo(valb)
        return when {
            comp < 0 -> ExpressionHelper.getZeroNode()
            comp == 0 -> throw CalcException(ErrorCode2.INDETERMINATE)
            else -> throw CalcException(ErrorCode2.DIVERGENT)
        }
    }

    /**
     * Handles a product whose term simplifies to a number c. With finite numeric bounds it returns
     * the term raised to the number of index values; for example, c = 3 from 1 to 4 gives 3^4 =
     * 81. It returns null for an upper bound of -inf, a lower bound of +inf, a simplify failure
     * and a non-numeric term.
     */
    fun solveAbsoluteCase(pf: Node, variable: String, pfLower: Node, pfUpper: Node, isSum: Boolean): Node? {
        if (isSum) return null
        if (ExpressionHelper.isNegativeInfinity(pfUpper) || ExpressionHelper.isPositiveInfinity(pfLower)) return null
        val pdivres = try {
            calculator.simplify(pf)
        } catch (_: CalcException) {
            return null
        }
        if (!ExpressionHelper.isNumber(pdivres)) return null
        val divisor = ExpressionHelper.decimalOrNull(pdivres)
        if (!ExpressionHelper.isNegativeInfinity(pfLower) && !ExpressionHelper.isPositiveInfinity(pfUpper)) {
            if (!ExpressionHelper.isNumber(pfLower)) return null
            val da = ExpressionHelper.numericValue(pfLower)
            if (!ExpressionHelper.isNumber(pfUpper)) return null
            val db = ExpressionHelper.numericValue(pfUpper)
            val m = calculator.math()
            val n = m.floor(da)
            // Constant raised to the number of terms
            val count = m.subtract(m.floor(m.subtract(db, m.subtract(da, n))), n).add(BigDecimal.ONE)
            return calculator.power(pf, ExpressionHelper.numberFromDecimal(count))
        }
        // Infinite bound
        val absDiv = divisor!!.abs()
        return when {
            absDiv < BigDecimal.ONE -> ExpressionHelper.getZeroNode()
            absDiv != BigDecimal.ONE -> throw CalcException(ErrorCode2.DIVERGENT)
            else -> ExpressionHelper.getOneNode()
        }
    }

    /**
     * Runs when exactly one side is infinite, either lower -inf or upper +inf; both or neither
     * give null. It starts at the finite bound and steps by one toward the infinite side in double
     * precision, adding or multiplying term values from ComplexEvaluator.
     */
    fun iterateNumerically(pf: Node, variable: String, pfLower: Node, pfUpper: Node, isSum: Boolean): Node? {
        val daInf = ExpressionHelper.isNegativeInfinity(pfLower)
        if (daInf == ExpressionHelper.isPositiveInfinity(pfUpper)) return null

        val start: Double
        val stepUp: Boolean
        // start comes from the finite bound through decimalOrNull!!, so that bound has to be
        // numeric here.
        if (daInf) {
            start = ExpressionHelper.decimalOrNull(pfUpper)!!.toDouble()
            stepUp = false
        } else {
            start = ExpressionHelper.decimalOrNull(pfLower)!!.toDouble()
            stepUp = true
        }
        val evaluator = ComplexEvaluator(Alignment.DEFAULT)
        // The partial result starts at the identity, 0 for sums and 1 for products. iPrev holds
        // the previous partial result rounded to 8 places.
        var itot = if (isSum) 0.0 else 1.0
        var iPrev = itot
        var index = start
        for (loop in 0 until MAX_ITERATIONS) {
            // Lets a cancellation interrupt the loop on each step.
            History.checkCancelled()
            evaluator.setVariable(variable, index)
            val termValue = try {
                evaluator.evaluateDouble(pf)
            } catch (_: CalcException) {
                // An evaluation failure, or a NaN or infinite term, leaves the loop without a
                // result and ends in INDETERMINATE below.
                break
            }
            if (termValue.isNaN() || termValue.isInfinite()) break
            if (isSum) itot += termValue else itot *= termValue
            // An overflowing partial result throws DIVERGENT at once.
            if (itot.isInfinite()) throw CalcException(ErrorCode2.DIVERGENT)

            // Stop once the rounded partial result no longer changes
            if (NumberConverter().roundTo(itot, 8) == iPrev && (!isSum || termValue != 0.0) && (isSum || termValue != 1.0))
                // A term equal to the identity (0 for sums, 1 for products) cannot change the
                // total, so it is never taken as a sign of settling. Otherwise, a rounded total
                // equal to the previous one returns the unrounded total; for example, the sum of
                // 1/2^k from 0 stops once partial sums near 2 agree to 8 places.
                return NumberConverter().fromDouble(calculator, itot)

            iPrev = NumberConverter().roundTo(itot, 8)
            index = if (stepUp) index + 1.0 else index + -1.0
        }
        // Reached after MAX_ITERATIONS steps without settling, or after one of the breaks above.
        throw CalcException(ErrorCode2.INDETERMINATE)
    }

    /**
     * Returns null unless both bounds are known, and throws RANGE_TOO_LARGE when they are more
     * than HUNDRED_THOUSAND apart. It starts at a and adds one while the value is at most b, so a
     * = 0.5, b = 3 substitutes 0.5, 1.5 and 2.5. The first result of each substitution is combined
     * with sum or multiply, and an empty result makes !! throw.
     */
    fun sumOverRange(pf: Node, variable: String, da: BigDecimal?, db: BigDecimal?, isSum: Boolean): Node? {
        if (da == null || db == null) return null
        if (calculator.math().subtract(db, da).compareTo(HUNDRED_THOUSAND) > 0) {
            throw CalcException(ErrorCode2.RANGE_TOO_LARGE)
        }
        var result: Node = if (isSum) ExpressionHelper.getZeroNode() else ExpressionHelper.getOneNode()
        var current: BigDecimal = da
        while (current <= db) {
            History.checkCancelled()
            val numericNode = ExpressionHelper.numberFromDecimal(current)
            val value = ExpressionHelper.firstOfList(calculator.substitute(pf, variable, numericNode))
            result = if (isSum) {
                calculator.sum(result, value!!)
            } else {
                calculator.multiply(result, value!!)
            }
            current = current.add(BigDecimal.ONE)
        }
        return result
    }

    /**
     * Sums k^p exactly in BigDecimal for a term that passes isPowerOfVariable. Exponents equal to
     * 2 or 3 are left to later steps, infinite bounds throw DIVERGENT, and symbolic bounds give
     * null. Example: k^4 from 1 to 3 gives 1 + 16 + 81 = 98.
     */
    fun sumConstantSeries(pf: Node, variable: String, pfLower: Node, pfUpper: Node, isSum: Boolean): Node? {
        if (!isSum || !isPowerOfVariable(pf, variable)) return null
        val inst = pf as GroupNode2
        val pw = ExpressionHelper.numericValue(ExpressionHelper.childForOperator(inst)!!)
        if (pw == BigRealMath.two() || pw == BigRealMath.three()) return null
        if (ExpressionHelper.isNegativeInfinity(pfLower) || ExpressionHelper.isPositiveInfinity(pfLower) ||
            ExpressionHelper.isNegativeInfinity(pfUpper) || ExpressionHelper.isPositiveInfinity(pfUpper)) {
            throw CalcException(ErrorCode2.DIVERGENT)
        }
        if (!ExpressionHelper.isNumber(pfLower)) return null
        var startIt = ExpressionHelper.numericValue(pfLower)
        if (!ExpressionHelper.isNumber(pfUpper)) return null
        val endIt = ExpressionHelper.numericValue(pfUpper)
        val m = calculator.math()
        // Check to avoid a long-running sum
        if (m.subtract(endIt, startIt).compareTo(MILLION) > 0) {
            throw CalcException(ErrorCode2.RANGE_TOO_LARGE)
        }
        var sum = BigDecimal.ZERO
        while (startIt <= endIt) {
            // intValueExact throws ArithmeticException, not CalcException, for an exponent that
            // does not fit in an int.
            val term = startIt.pow(pw.intValueExact())
            sum = m.add(sum, term)
            startIt = startIt.add(BigDecimal.ONE)
        }
        return calculator.numberNode(sum, false, false)
    }

    companion object {
        /** Sets a request up for a variable's input (the styling operator nodes apply it to their request). */
        val styler: ExpressionWriter = ExpressionWriter

        /**
         * Span limit for sumOverRange.
         */
        @JvmField
        val HUNDRED_THOUSAND: BigDecimal = BigDecimal.valueOf(100000L)

        /**
         * Span limit for sumConstantSeries.
         */
        @JvmField
        val MILLION: BigDecimal = BigDecimal.valueOf(1000000L)

        /**
         * Step limit for iterateNumerically before it gives up with INDETERMINATE.
         */
        const val MAX_ITERATIONS = 1000

        /**
         * The index name is the node's toString; evaluateBounded uses it to look up, clear and
         * substitute the index.
         */
        fun extractText(variable: Node?, isSum: Boolean): String = variable?.toString().orEmpty()

        // The rules' static forms of numericBinding
        @JvmStatic
        fun resolve(resolver: ValueResolver, bindings: MatchBindings, key: String): BigDecimal? = resolver.numericBinding(bindings, key)

        /**
         * All three companion functions delegate to numericBinding, so they share its null result
         * and its exception on an unbound key.
         */
        @JvmStatic
        fun evaluate(resolver: ValueResolver, bindings: MatchBindings, key: String): BigDecimal? = resolver.numericBinding(bindings, key)

        @JvmStatic
        fun evaluateOrNull(resolver: ValueResolver, bindings: MatchBindings, key: String): BigDecimal? = resolver.numericBinding(bindings, key)
    }
}
