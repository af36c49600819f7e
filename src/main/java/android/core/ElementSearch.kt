/*
 * Finds the first rule of a given category that matches an expression node, and returns the node
 * that rule produces. find first rejects node kinds the category cannot apply to, then walks the
 * parser's rules in order. For each rule of that category it builds a RuleMatcher carrying the
 * bound name, strict flag and excluded name. The first non-null result is returned.
 */
package android.core

class ElementSearch() {

    companion object {
        /** The first rule of the category that matches the node, applied ([find] on a new search). */
        @JvmStatic
        fun applyRules(category: RuleCategory, evaluator: Evaluator, current: GameNode, rules: FormulaParser,
                       variableName: String?, strict: Boolean, excludedNames: String?): GameNode? =
            ElementSearch().find(category, evaluator, current, rules, variableName, strict, excludedNames)
    }

    /**
     * Eight listed categories (c, HiPER, K, D, j, F, L, m) accept any node. Every other category
     * rejects binary-operator and variable nodes. Categories k, a and H then need an operator or
     * composite node, and the rest need a composite node with more than one child.
     */
    fun isApplicable(category: RuleCategory?, current: GameNode?): Boolean {
        if (category
            !== RuleCategory.c && category
            !== RuleCategory.HiPER && category
            !== RuleCategory.K && category
            !== RuleCategory.D && category
            !== RuleCategory.j && category
            !== RuleCategory.F && category
            !== RuleCategory.L && category
            !== RuleCategory.m
        ) {
            val helper = ExpressionHelper
            if (helper.isBinaryOperatorNode(
                    current
                ) || helper.isVariableNode(current)
            ) {
                return false
            }
            if (category === RuleCategory.k || category === RuleCategory.a || category === RuleCategory.H) {
                return helper.isOperatorNode(
                    current
                ) || helper.isCompositeNode(current)
            }
            if (helper.isCompositeNode(current) && current!!.getChildCount() > 1) {
                return true
            }
            return false
        }
        return true
    }

    fun matchRule(
        evaluator: Evaluator?,
        current: GameNode?,
        label: RuleEntry,
        variableName: String?,
        strict: Boolean,
        excludedNames: String?
    ): GameNode? {
        val matcher = RuleMatcher(evaluator!!, label)
        matcher.boundName = variableName
        matcher.strict = strict
        matcher.excludeName = excludedNames
        // evaluate yields an index, or -1 when the rule does not match; only a real index is
        // turned into a node by instantiate.
        val i = matcher.evaluate(current!!)
        return if (i != -1) matcher.instantiate(i) else null
    }

    fun find(
        category: RuleCategory, evaluator: Evaluator, current: GameNode,
        rules: FormulaParser,
        variableName: String? = null, strict: Boolean = false, excludedNames: String? = null
    ): GameNode? {
        // An inapplicable node returns before any matcher is built, so no rule is tried.
        if (!isApplicable(
                category,
                current
            )
        ) {
            return null
        }
        // First matching rule of the requested category wins
        for (label in rules.getMessages()) {
            // Rules of other categories are skipped without running a matcher.
            if (label.getCategory() != category) {
                continue
            }
            val expr = matchRule(evaluator, current, label, variableName, strict, excludedNames)
            if (expr != null) {
                return expr
            }
        }
        return null
    }
}
