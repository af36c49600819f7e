package android.core

/** An evaluation job over one expression (engine, expression, owner): [Evaluator] as the value-edit screen names it. */
typealias ExpressionEvaluation = Evaluator

/** The values the job's run left on its expression. */
fun ExpressionEvaluation.getEntries(): List<GameNode> = listOfNotNull(output())
