package android.core

/** An action or presentation option of a result or selection. Obfuscated constant names are kept as the callers spell them. */
enum class Option {
    DEFAULT, ANGLE_SYSTEM, APPLY, BASIC, CAN_EXECUTE, COPY, COPY_TEXT, DECIMAL,
    DETAIL, EDIT, EXECUTE, EXTENDED, HiPER, INSERT, MIXED, OPEN,
    PRIMARY, RESULT, SECONDARY, SHOW_RESULT, SHOW_TEXT, STANDARD, d, k,
    m;
}
