package android.core

/** The match context a rule is given (see MatchFunctionContext). */
typealias CxHolder = MatchFunctionContext
