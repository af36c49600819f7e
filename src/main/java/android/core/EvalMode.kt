package android.core

/** The kind of result an evaluation request produces (the mode it runs in). Obfuscated constant names are kept as the callers spell them. */
enum class EvalMode {
    DEFAULT, A, ANGLE, B, C, CONVERSION, D, DEFAULT_MODE,
    DIVISION, E, EXPAND, F, FACTOR, H, HiPER, I,
    INTERVAL, J, K, L, M, MATRIX, MODE_SPECIFIC, MULTI_SOLUTION,
    O, P, PLOT, Q, RATIONAL, ROMAN, ROOTS, S,
    SELECT, SIMPLIFY, STANDARD, TWO_VARIABLES, VIEW, W, Z, a,
    b, c, d, e, f, g, h, i,
    j, k, l, m, o, p, v, x,
    z;
}
