/*
 * Builds a single shared rule table once and offers a lookup that turns a named step bound in a
 * match context into a fractional value. Kotlin creates this object lazily on first access. The
 * table property is assigned before the init block runs, because initializers and init blocks
 * execute in declaration order, so every registration below sees a constructed parser. The init
 * block then adds entries in a fixed sequence: text entries through addTextMessage and check
 * entries through addMessage. Each entry carries a category, a key, and either a reason or a new
 * check instance with its operand array. The three static wrappers at the end all delegate to
 * lookup. Because an object has exactly one instance, the registry argument of the first wrapper
 * can only be this same object.
 */
package android.core

import java.math.BigDecimal

/** Registry of the rule table and the step lookups that resolve values against it. */
object RuleRegistry {
    /**
     * Declared as val, so the reference never changes after class initialization, although the
     * parser's own contents can still change through the add calls below. The constructor receives
     * a mutable HashMap seeded with exactly one pair, and that pair is built from the same two
     * factories the registrations use. This property must stay above the init block, or the add
     * calls would run against a table that has not been assigned yet.
     */
    val table: FormulaParser = FormulaParser(
        hashMapOf(
            RuleStepKeys.newInstance("") to RuleSteps.newInstance("")
        )
    )

    /**
     * Runs exactly once, when the object is first touched and right after the table is assigned.
     * Calls execute top to bottom, so the table receives its entries in this textual order. Every
     * addMessage call builds a fresh check instance, so no check object is shared between two
     * entries. Named arguments keep each category, key, reason, check and operand list bound to
     * the intended parameter even when the argument order differs between calls.
     */
    init {
        // The first SIGN pair: a text entry followed by a check entry. SIGN entries are added in
        // three separate runs, here, at the six text entries further down, and in the long run of
        // checks near the end, so registrations of one category are not contiguous.
        table.addTextMessage(category = RuleCategory.SIGN, key = RuleStepKeys.newInstance(""), reason = RuleSteps.newInstance(""))
        // The operand array holds one element here. The operand count differs per check, from one
        // up to six in this table.
        table.addMessage(category = RuleCategory.SIGN, key = RuleStepKeys.newInstance(""), check = SignComparator5(), operands = arrayOf(RuleSteps.newInstance("")))
        table.addTextMessage(category = RuleCategory.DIMENSION, key = RuleStepKeys.newInstance(""), reason = RuleSteps.newInstance(""))
        // Four operands alternate between the two factories. Kotlin infers the element type of a
        // mixed arrayOf as the nearest common supertype of both factory results, so the operands
        // parameter must accept that type.
        table.addMessage(category = RuleCategory.DIMENSION, key = RuleStepKeys.newInstance(""), check = DimensionEqualityRule(), operands = arrayOf(RuleSteps.newInstance(""), RuleStepKeys.newInstance(""), RuleSteps.newInstance(""), RuleStepKeys.newInstance("")))
        // Key and reason come from the opposite factories to the text entry two lines up. The key
        // and reason parameters therefore accept values from either factory.
        table.addTextMessage(category = RuleCategory.DIMENSION, key = RuleSteps.newInstance(""), reason = RuleStepKeys.newInstance(""))
        table.addMessage(category = RuleCategory.DIMENSION, key = RuleSteps.newInstance(""), check = ValueCheckCondition(), operands = arrayOf(RuleStepKeys.newInstance(""), RuleSteps.newInstance("")))
        // Another two-operand DIMENSION check, this time starting with a RuleSteps value.
        table.addMessage(category = RuleCategory.DIMENSION, key = RuleStepKeys.newInstance(""), check = ValueComparator2(), operands = arrayOf(RuleSteps.newInstance(""), RuleStepKeys.newInstance("")))
        table.addTextMessage(category = RuleCategory.DIMENSION, key = RuleSteps.newInstance(""), reason = RuleStepKeys.newInstance(""))
        // The only PARAMETER entry in the whole table, and it has one operand.
        table.addMessage(category = RuleCategory.PARAMETER, key = RuleSteps.newInstance(""), check = ParamValidationRule(), operands = arrayOf(RuleStepKeys.newInstance("")))
        // The CONDITION run opens with two text entries, before the first CONDITION checks.
        table.addTextMessage(category = RuleCategory.CONDITION, key = RuleSteps.newInstance(""), reason = RuleStepKeys.newInstance(""))
        table.addTextMessage(category = RuleCategory.CONDITION, key = RuleSteps.newInstance(""), reason = RuleStepKeys.newInstance(""))
        // Single-operand CONDITION check, added between the text entries.
        table.addMessage(category = RuleCategory.CONDITION, key = RuleSteps.newInstance(""), check = ValueRankRule(), operands = arrayOf(RuleStepKeys.newInstance("")))
        // Paired with the previous check in the same category, with the same operand shape.
        table.addMessage(category = RuleCategory.CONDITION, key = RuleSteps.newInstance(""), check = ExclusionCondition(), operands = arrayOf(RuleStepKeys.newInstance("")))
        // Six more CONDITION text entries follow, all with the same argument shape.
        table.addTextMessage(category = RuleCategory.CONDITION, key = RuleSteps.newInstance(""), reason = RuleStepKeys.newInstance(""))
        table.addTextMessage(category = RuleCategory.CONDITION, key = RuleSteps.newInstance(""), reason = RuleStepKeys.newInstance(""))
        table.addTextMessage(category = RuleCategory.CONDITION, key = RuleSteps.newInstance(""), reason = RuleStepKeys.newInstance(""))
        table.addTextMessage(category = RuleCategory.CONDITION, key = RuleSteps.newInstance(""), reason = RuleStepKeys.newInstance(""))
        table.addTextMessage(category = RuleCategory.CONDITION, key = RuleSteps.newInstance(""), reason = RuleStepKeys.newInstance(""))
        table.addTextMessage(category = RuleCategory.CONDITION, key = RuleSteps.newInstance(""), reason = RuleStepKeys.newInstance(""))
        // Six SIGN text entries come back here, after the CONDITION ones, which shows again that
        // categories are interleaved rather than grouped.
        table.addTextMessage(category = RuleCategory.SIGN, key = RuleSteps.newInstance(""), reason = RuleStepKeys.newInstance(""))
        table.addTextMessage(category = RuleCategory.SIGN, key = RuleSteps.newInstance(""), reason = RuleStepKeys.newInstance(""))
        table.addTextMessage(category = RuleCategory.SIGN, key = RuleSteps.newInstance(""), reason = RuleStepKeys.newInstance(""))
        table.addTextMessage(category = RuleCategory.SIGN, key = RuleSteps.newInstance(""), reason = RuleStepKeys.newInstance(""))
        table.addTextMessage(category = RuleCategory.SIGN, key = RuleSteps.newInstance(""), reason = RuleStepKeys.newInstance(""))
        table.addTextMessage(category = RuleCategory.SIGN, key = RuleSteps.newInstance(""), reason = RuleStepKeys.newInstance(""))
        // A three-operand CONDITION check, the only CONDITION check with more than one operand.
        table.addMessage(category = RuleCategory.CONDITION, key = RuleSteps.newInstance(""), check = EnumStatusCondition(), operands = arrayOf(RuleStepKeys.newInstance(""), RuleSteps.newInstance(""), RuleStepKeys.newInstance("")))
        table.addMessage(category = RuleCategory.CONDITION, key = RuleSteps.newInstance(""), check = ModeCondition(), operands = arrayOf(RuleStepKeys.newInstance("")))
        table.addMessage(category = RuleCategory.CONDITION, key = RuleSteps.newInstance(""), check = SecondConditionAction(), operands = arrayOf(RuleStepKeys.newInstance("")))
        table.addMessage(category = RuleCategory.CONDITION, key = RuleSteps.newInstance(""), check = ConditionAction(), operands = arrayOf(RuleStepKeys.newInstance("")))
        table.addMessage(category = RuleCategory.CONDITION, key = RuleSteps.newInstance(""), check = TypeRule(), operands = arrayOf(RuleStepKeys.newInstance("")))
        table.addMessage(category = RuleCategory.CONDITION, key = RuleSteps.newInstance(""), check = ActivationCheck(), operands = arrayOf(RuleStepKeys.newInstance("")))
        table.addMessage(category = RuleCategory.CONDITION, key = RuleSteps.newInstance(""), check = TypeMatchComparator(), operands = arrayOf(RuleStepKeys.newInstance("")))
        // Nine TEXT entries. TEXT is the only category given text entries alone, with no check
        // registered for it.
        table.addTextMessage(category = RuleCategory.TEXT, key = RuleSteps.newInstance(""), reason = RuleStepKeys.newInstance(""))
        table.addTextMessage(category = RuleCategory.TEXT, key = RuleSteps.newInstance(""), reason = RuleStepKeys.newInstance(""))
        table.addTextMessage(category = RuleCategory.TEXT, key = RuleSteps.newInstance(""), reason = RuleStepKeys.newInstance(""))
        table.addTextMessage(category = RuleCategory.TEXT, key = RuleSteps.newInstance(""), reason = RuleStepKeys.newInstance(""))
        table.addTextMessage(category = RuleCategory.TEXT, key = RuleSteps.newInstance(""), reason = RuleStepKeys.newInstance(""))
        table.addTextMessage(category = RuleCategory.TEXT, key = RuleSteps.newInstance(""), reason = RuleStepKeys.newInstance(""))
        table.addTextMessage(category = RuleCategory.TEXT, key = RuleSteps.newInstance(""), reason = RuleStepKeys.newInstance(""))
        table.addTextMessage(category = RuleCategory.TEXT, key = RuleSteps.newInstance(""), reason = RuleStepKeys.newInstance(""))
        table.addTextMessage(category = RuleCategory.TEXT, key = RuleSteps.newInstance(""), reason = RuleStepKeys.newInstance(""))
        table.addTextMessage(category = RuleCategory.POWER, key = RuleSteps.newInstance(""), reason = RuleStepKeys.newInstance(""))
        table.addTextMessage(category = RuleCategory.POWER, key = RuleSteps.newInstance(""), reason = RuleStepKeys.newInstance(""))
        table.addTextMessage(category = RuleCategory.POWER, key = RuleSteps.newInstance(""), reason = RuleStepKeys.newInstance(""))
        table.addTextMessage(category = RuleCategory.POWER, key = RuleSteps.newInstance(""), reason = RuleStepKeys.newInstance(""))
        table.addTextMessage(category = RuleCategory.POWER, key = RuleSteps.newInstance(""), reason = RuleStepKeys.newInstance(""))
        table.addTextMessage(category = RuleCategory.POWER, key = RuleSteps.newInstance(""), reason = RuleStepKeys.newInstance(""))
        // The first POWER check, with one operand, placed between text entries.
        table.addMessage(category = RuleCategory.POWER, key = RuleSteps.newInstance(""), check = EqualityCheck(), operands = arrayOf(RuleStepKeys.newInstance("")))
        table.addTextMessage(category = RuleCategory.POWER, key = RuleSteps.newInstance(""), reason = RuleStepKeys.newInstance(""))
        // Single-operand POWER check, placed after one more text entry.
        table.addMessage(category = RuleCategory.POWER, key = RuleSteps.newInstance(""), check = DecayThreshold(), operands = arrayOf(RuleStepKeys.newInstance("")))
        table.addTextMessage(category = RuleCategory.POWER, key = RuleSteps.newInstance(""), reason = RuleStepKeys.newInstance(""))
        // The last two checks of this POWER run, each with one operand.
        table.addMessage(category = RuleCategory.POWER, key = RuleSteps.newInstance(""), check = PowerEqualityCheck(), operands = arrayOf(RuleStepKeys.newInstance("")))
        // Ends the first POWER run. The block that follows returns to SIGN.
        table.addMessage(category = RuleCategory.POWER, key = RuleSteps.newInstance(""), check = PowerComparator(), operands = arrayOf(RuleStepKeys.newInstance("")))
        // The checks whose table entries were lost, each in the table of its fellows by what it checks
        table.addMessage(category = RuleCategory.SIGN, key = RuleSteps.newInstance(""), check = NegativeValueRule(), operands = arrayOf(RuleStepKeys.newInstance("")))
        // Two operands, both from RuleStepKeys, unlike the mixed arrays earlier in the block.
        table.addMessage(category = RuleCategory.SIGN, key = RuleSteps.newInstance(""), check = NegativeValueRule2(), operands = arrayOf(RuleStepKeys.newInstance(""), RuleStepKeys.newInstance("")))
        table.addMessage(category = RuleCategory.SIGN, key = RuleSteps.newInstance(""), check = NonNegativeCheck(), operands = arrayOf(RuleStepKeys.newInstance("")))
        table.addMessage(category = RuleCategory.SIGN, key = RuleSteps.newInstance(""), check = NonPositiveCheck(), operands = arrayOf(RuleStepKeys.newInstance("")))
        table.addMessage(category = RuleCategory.SIGN, key = RuleSteps.newInstance(""), check = NonPositiveComparator(), operands = arrayOf(RuleStepKeys.newInstance("")))
        table.addMessage(category = RuleCategory.SIGN, key = RuleSteps.newInstance(""), check = NonPositiveValueRule(), operands = arrayOf(RuleStepKeys.newInstance("")))
        table.addMessage(category = RuleCategory.SIGN, key = RuleSteps.newInstance(""), check = PositiveCheckRule(), operands = arrayOf(RuleStepKeys.newInstance(""), RuleStepKeys.newInstance("")))
        // Six operands, the largest operand array in the table.
        table.addMessage(category = RuleCategory.SIGN, key = RuleSteps.newInstance(""), check = SignComparisonRule(), operands = arrayOf(RuleStepKeys.newInstance(""), RuleStepKeys.newInstance(""), RuleStepKeys.newInstance(""), RuleStepKeys.newInstance(""), RuleStepKeys.newInstance(""), RuleStepKeys.newInstance("")))
        table.addMessage(category = RuleCategory.SIGN, key = RuleSteps.newInstance(""), check = ZeroCheckComparator(), operands = arrayOf(RuleStepKeys.newInstance("")))
        table.addMessage(category = RuleCategory.SIGN, key = RuleSteps.newInstance(""), check = ZeroCheckRule(), operands = arrayOf(RuleStepKeys.newInstance("")))
        table.addMessage(category = RuleCategory.SIGN, key = RuleSteps.newInstance(""), check = ZeroComparator(), operands = arrayOf(RuleStepKeys.newInstance("")))
        table.addMessage(category = RuleCategory.SIGN, key = RuleSteps.newInstance(""), check = ZeroRuleChecker(), operands = arrayOf(RuleStepKeys.newInstance("")))
        table.addMessage(category = RuleCategory.SIGN, key = RuleSteps.newInstance(""), check = ZeroValueEvaluator(), operands = arrayOf(RuleStepKeys.newInstance("")))
        table.addMessage(category = RuleCategory.SIGN, key = RuleSteps.newInstance(""), check = ZeroValueRule2(), operands = arrayOf(RuleStepKeys.newInstance("")))
        table.addMessage(category = RuleCategory.SIGN, key = RuleSteps.newInstance(""), check = EqualsZeroComparator(), operands = arrayOf(RuleStepKeys.newInstance("")))
        table.addMessage(category = RuleCategory.SIGN, key = RuleSteps.newInstance(""), check = OneValueValidator(), operands = arrayOf(RuleStepKeys.newInstance("")))
        table.addMessage(category = RuleCategory.CONDITION, key = RuleSteps.newInstance(""), check = AssignRule(), operands = arrayOf(RuleStepKeys.newInstance("")))
        table.addMessage(category = RuleCategory.CONDITION, key = RuleSteps.newInstance(""), check = CenterMatchRule(), operands = arrayOf(RuleStepKeys.newInstance("")))
        table.addMessage(category = RuleCategory.CONDITION, key = RuleSteps.newInstance(""), check = ConditionRule(), operands = arrayOf(RuleStepKeys.newInstance("")))
        table.addMessage(category = RuleCategory.CONDITION, key = RuleSteps.newInstance(""), check = ConditionRule2(), operands = arrayOf(RuleStepKeys.newInstance("")))
        table.addMessage(category = RuleCategory.CONDITION, key = RuleSteps.newInstance(""), check = FirstFieldMatchCondition(), operands = arrayOf(RuleStepKeys.newInstance("")))
        table.addMessage(category = RuleCategory.CONDITION, key = RuleSteps.newInstance(""), check = LeftMatchRule(), operands = arrayOf(RuleStepKeys.newInstance("")))
        table.addMessage(category = RuleCategory.CONDITION, key = RuleSteps.newInstance(""), check = LeftOperandMatcher(), operands = arrayOf(RuleStepKeys.newInstance("")))
        table.addMessage(category = RuleCategory.CONDITION, key = RuleSteps.newInstance(""), check = PresenceCheck(), operands = arrayOf(RuleStepKeys.newInstance("")))
        table.addMessage(category = RuleCategory.CONDITION, key = RuleSteps.newInstance(""), check = ResultMatchRule(), operands = arrayOf(RuleStepKeys.newInstance("")))
        table.addMessage(category = RuleCategory.CONDITION, key = RuleSteps.newInstance(""), check = RightMatchRule(), operands = arrayOf(RuleStepKeys.newInstance("")))
        table.addMessage(category = RuleCategory.CONDITION, key = RuleSteps.newInstance(""), check = SecondFieldMatchCondition(), operands = arrayOf(RuleStepKeys.newInstance("")))
        table.addMessage(category = RuleCategory.CONDITION, key = RuleSteps.newInstance(""), check = SecondaryMatcher(), operands = arrayOf(RuleStepKeys.newInstance("")))
        table.addMessage(category = RuleCategory.CONDITION, key = RuleSteps.newInstance(""), check = TokenMatcher(), operands = arrayOf(RuleStepKeys.newInstance("")))
        table.addMessage(category = RuleCategory.CONDITION, key = RuleSteps.newInstance(""), check = ValueMatchCheck(), operands = arrayOf(RuleStepKeys.newInstance("")))
        table.addMessage(category = RuleCategory.DIMENSION, key = RuleSteps.newInstance(""), check = BalanceEquationRule(), operands = arrayOf(RuleStepKeys.newInstance("")))
        // Five operands, the second-largest array in the table.
        table.addMessage(category = RuleCategory.DIMENSION, key = RuleSteps.newInstance(""), check = ComparisonRule2(), operands = arrayOf(RuleStepKeys.newInstance(""), RuleStepKeys.newInstance(""), RuleStepKeys.newInstance(""), RuleStepKeys.newInstance(""), RuleStepKeys.newInstance("")))
        table.addMessage(category = RuleCategory.DIMENSION, key = RuleSteps.newInstance(""), check = EqualityCheckOperation(), operands = arrayOf(RuleStepKeys.newInstance("")))
        table.addMessage(category = RuleCategory.DIMENSION, key = RuleSteps.newInstance(""), check = EqualityComparator(), operands = arrayOf(RuleStepKeys.newInstance("")))
        table.addMessage(category = RuleCategory.DIMENSION, key = RuleSteps.newInstance(""), check = LeadingTermComparator(), operands = arrayOf(RuleStepKeys.newInstance("")))
        table.addMessage(category = RuleCategory.DIMENSION, key = RuleSteps.newInstance(""), check = PairComparator(), operands = arrayOf(RuleStepKeys.newInstance("")))
        table.addMessage(category = RuleCategory.DIMENSION, key = RuleSteps.newInstance(""), check = SecondTermComparator(), operands = arrayOf(RuleStepKeys.newInstance("")))
        table.addMessage(category = RuleCategory.DIMENSION, key = RuleSteps.newInstance(""), check = ThirdTermComparator(), operands = arrayOf(RuleStepKeys.newInstance("")))
        table.addMessage(category = RuleCategory.DIMENSION, key = RuleSteps.newInstance(""), check = ValueComparator5(), operands = arrayOf(RuleStepKeys.newInstance("")))
        table.addMessage(category = RuleCategory.DIMENSION, key = RuleSteps.newInstance(""), check = ExpressionSolver3(), operands = arrayOf(RuleStepKeys.newInstance("")))
        // Three operands, the most for any DIMENSION check in this block.
        table.addMessage(category = RuleCategory.DIMENSION, key = RuleSteps.newInstance(""), check = SolverRule(), operands = arrayOf(RuleStepKeys.newInstance(""), RuleStepKeys.newInstance(""), RuleStepKeys.newInstance("")))
        // The final registration and the only POWER check with two operands. After it, the table
        // is complete for every later lookup.
        table.addMessage(category = RuleCategory.POWER, key = RuleSteps.newInstance(""), check = ExponentialDecayEvaluator(), operands = arrayOf(RuleStepKeys.newInstance(""), RuleStepKeys.newInstance("")))
    }

    /** Resolves [stepName] in [ctx] to a fractional value; null when it is unbound or not numeric. */
    fun lookup(ctx: MatchFunctionContext, stepName: String): FractionalValue? {
        // The non-null assertion throws a NullPointerException if the context has no matched
        // values, so callers must only look up after matching has filled them in. A step name that
        // is not bound makes find return null, and the elvis operator then returns null straight
        // away.
        val r = ctx.matchedValues!!.find(stepName) ?: return null
        // The branches are tested in order, so a node that satisfied both predicates would take
        // the first branch and go through toFraction.
        return when {
            // The conversion result is returned as it is. The function's nullable return type lets
            // that result pass through unchanged.
            NumericNodes.isBinaryNumericNode(r.node) -> NumericNodes.toFraction(r.node)
            // A plain number is wrapped with null as the first argument and BigDecimal.ONE as the
            // third. For example, a node whose numeric value is 3 yields FractionalValue(null, 3,
            // 1). Any node that passes neither predicate falls to the else branch and gives null.
            NumericNodes.isNumberNode(r.node) -> FractionalValue(null, NumericNodes.numericValue(r.node), BigDecimal.ONE)
            else -> null
        }
    }

    /** Static entry point that resolves [stepName] through the given [registry]. */
    @JvmStatic
    fun lookupVia(registry: RuleRegistry, ctx: MatchFunctionContext, stepName: String): FractionalValue? = registry.lookup(ctx, stepName)

    /** The same through this registry, as the rule checks call it. */
    @JvmStatic
    fun lookupVia(ctx: MatchFunctionContext, stepName: String): FractionalValue? = lookup(ctx, stepName)

    /** The same under the name FractionMatcher's callers use. */
    @JvmStatic
    fun extractFraction(ctx: MatchFunctionContext, stepName: String): FractionalValue? = lookup(ctx, stepName)
}
