package android.core

/** The expression helper under the name the root rule (RootRuleResolver) uses. */
typealias NodeInspector = ExpressionHelper
