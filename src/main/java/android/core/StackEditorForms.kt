package android.core

// Members of shared helpers in the forms the stack editor (CalculatorEditor) calls them, where a member
// would hide another form (an extension taking a non-null node stands in RuleForms.kt).

/** An evaluation's output, which may be missing, as one value: a list of one item stands for the item. */
fun ExpressionHelper.unwrap(node: GameNode?): GameNode? = if (node != null && isList(node)) unwrapIfSingleton(node) else node
