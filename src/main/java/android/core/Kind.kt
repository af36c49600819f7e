package android.core

/**
 * Kind constants named by their callers: MultiOrdinalMap, Classifier (kinds of expression),
 * SelectionUtil.stateFor and LayoutRules.stateFor (mark positions; TreeNode asks EXPANDED as RuleKey).
 */
enum class Kind {
    ALPHA,
    BRAVO,
    CHARLIE,
    SIMPLE,
    NESTED,
    LISTED,
    PENDING,
    NUMERIC,
    FRACTION,
    SUM,
    CONDITIONAL,
    MARKED,
    MARKED_BEFORE,
    MARKED_IMMEDIATELY_BEFORE,
    MARKED_AFTER,
    MARKED_IMMEDIATELY_AFTER,
    LOCKED,
    RIGHT,
    TRAILING,
    EXPANDED,
    DEFAULT,
}
