package android.core

// Members of shared helpers in the forms the editor files call them.

/** The text a key code enters: [AppContext.nameForCode]. */
fun AppContext.textForKey(code: Int): String? = nameForCode(code)

/** The name a function's parameter at [index] takes when none is given: x, y, z, then a, b, c, ... */
fun ExpressionHelper.defaultArgument(index: Int): String = (if (index < 3) 'x' + index else 'a' + (index - 3)).toString()
