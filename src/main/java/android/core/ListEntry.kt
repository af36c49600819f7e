package android.core

internal class ListEntry(
    private val view: Formatter2?,
    var item: Node,
    var fade: Int,
    val glow: Boolean
)
