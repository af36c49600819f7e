package android.core

data class InequalitySides(val left: SubexpressionOperation, val relation: InequalityElement, val right: SubexpressionOperation)
