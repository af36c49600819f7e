package android.core

/** How an evaluation treats numbers and angles: exact or approximate, radians or degrees. Obfuscated constant names are kept as the callers spell them. */
enum class AngleUnit {
    DEFAULT, ALTERNATE, APPROXIMATE, DEGREE, DEGREES, EXACT, L, RADIAN,
    RADIANS, STACK, STANDARD, g, standard;
}
