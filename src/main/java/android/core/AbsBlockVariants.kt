package android.core

/** Positive, negative and parameter variants of an abs block. */
data class AbsBlockVariants(
    val positive: Node,
    val negative: Node,
    val absParam: Node
)
