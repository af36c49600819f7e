package android.core

class ExpressionHelper2
