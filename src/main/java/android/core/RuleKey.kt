package android.core

/** The mark positions [SelectionUtil.stateFor] answers ([Kind]) under the name the tree box uses. */
typealias RuleKey = Kind
