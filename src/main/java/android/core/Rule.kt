package android.core

/**
 * A check attached to an entry of a rule table (FormulaParser.addMessage). When the entry's pattern
 * matches an expression, RuleMatcher calls [evaluate] with the expression and the match context
 * (engine, matched values, the name bound to the variable): -1 means the entry does not apply,
 * 0 and above pick which of the entry's results is taken.
 */
abstract class Rule {
    abstract fun evaluate(node: Node, context: MatchFunctionContext): Int
}
