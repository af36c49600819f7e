package android.core

/** The match context a ranking rule is given (see MatchFunctionContext). */
typealias MatchContext = MatchFunctionContext
