package android.core

data class UpdateExprInfo(
        val result: Node,
        val reevaluated: Boolean
)

/** The editor's evaluation: whether it was evaluated a second time, numerically (BaseEditor.evaluateCurrent). */
fun UpdateExprInfo.isReevaluated(): Boolean = reevaluated

fun UpdateExprInfo.getResult(): Node = result
