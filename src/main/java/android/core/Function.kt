package android.core

/** A user function of the session (name, arguments, body), as the function list names it: [FunctionCall]. */
typealias Function = FunctionCall
