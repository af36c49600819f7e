package android.core

/** What a token of a formatted expression is. */
enum class TokenKind {
    NUMBER,
    SEPARATOR,
    BRACE,
    PLACEHOLDER,
    CONSTANT,
    REFERENCE,
    IDENTIFIER,
    SYMBOL
}
