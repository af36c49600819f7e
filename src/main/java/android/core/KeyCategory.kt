package android.core

/** The category of a key or of the node it enters (digit, operator, function, constant, command...). */
enum class KeyCategory {
    DIGIT,
    DIGITS,
    OPERATOR,
    OPERATORS,
    FUNCTION,
    FUNCTIONS,
    CONSTANT,
    CONSTANTS,
    VARIABLES,
    PREFIX,
    POSTFIX,
    COLLECTION,
    SIMPLE,
    SPECIAL,
    TEXT,
    EDIT,
    CONTROL,
    COMMAND,
    C,
    HiPER,
    m
}
