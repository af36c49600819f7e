package android.core

/** Evaluation flags of a request (how full an evaluation runs). Obfuscated constant names are kept as the callers spell them. */
enum class EvalFlags {
    DEFAULT, NUMERIC, PREVIEW, STANDARD, basic, full, m;
}
