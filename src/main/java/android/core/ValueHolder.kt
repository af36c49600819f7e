package android.core

class ValueHolder(val type: ValueType, val input: GameNode, val output: GameNode?)
