package android.core

/**
 * An entry of a rule table (FormulaParser): the category it belongs to, the pattern (root) an
 * expression must match, an optional rule that checks the match and picks a result, and the
 * results (a replacement expression or an error code). RuleMatcher matches the root, asks the
 * rule for the index of the result (0 without a rule) and builds that result.
 */
class RuleEntry(
    private val category: RuleCategory,
    val root: Node,
    val rule: Rule?,
    val patterns: List<PatternResult>
) {
    constructor(category: RuleCategory, root: Node, result: PatternResult) : this(category, root, null, listOf(result))

    fun getCategory(): RuleCategory = category
}
