package android.core

/** What a calculator engine is made or forked for. */
enum class Context2 {
    g, EVALUATE, NUMERIC, SYMBOLIC, SIMPLIFY, RANGE, TEXT
}
