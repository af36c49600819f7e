package android.core

/** What a rule sees when its pattern matched: the engine, the matched values and the name bound to x. */
typealias Context3 = MatchFunctionContext
