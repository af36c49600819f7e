package android.core

/** Alignment of a shown item, and the angle unit a value is taken in (degrees, radians, gradians). */
enum class Alignment {
    ALIGN_DEFAULT, ALIGN_LEFT, ALIGN_RIGHT, CENTER, DEFAULT, DEGREE, DEGREES, END, GRADIAN, GRADIANS, IDLE,
    RADIAN, RADIANS, STANDARD, START, d, m
}
