package android.core

data class UpdateExprInfo(
        val result: Node,
        val reevaluated: Boolean
)
