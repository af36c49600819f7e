package android.core

/** Editions of the program, from the basic one up. */
enum class Edition {
    BASIC, PLUS, PRO, MAX
}
