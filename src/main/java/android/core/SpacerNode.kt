package android.core

/** The box of an empty slot (a placeholder), under the name the row boxes test for. */
typealias SpacerNode = ExpressionLabelView
