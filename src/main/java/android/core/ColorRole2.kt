package android.core

/** An action of the selection's popup menu (copy, select all, insert, evaluate, convert...). */
enum class ColorRole2 {
    COPY,
    SELECT_ALL,
    EVALUATE,
    EVALUATE_AND_COLLAPSE,
    INSERT,
    INSERT_COLLAPSED,
    INSERT_CONSUME_CURRENT,
    INSERT_CONSUME_TAIL,
    COMMIT,
    CONVERT,
    EXPONENT_LEFT,
    EXPONENT_RIGHT,
    EDIT_SELECTION_FIRST,
    EDIT_SELECTION_SECOND,
    EDIT_SELECTION_THIRD,
    EDIT_SELECTION_FOURTH,
    EDIT_SELECTION_FIFTH,
    EDIT_SELECTION_SIXTH;

    companion object {
        /** The actions after which the selection stays and its popup shows again. */
        @JvmStatic
        fun persistentActions(): Set<ColorRole2> = setOf(
            SELECT_ALL, EXPONENT_LEFT, EXPONENT_RIGHT,
            EDIT_SELECTION_FIRST, EDIT_SELECTION_SECOND, EDIT_SELECTION_THIRD,
            EDIT_SELECTION_FOURTH, EDIT_SELECTION_FIFTH, EDIT_SELECTION_SIXTH
        )
    }
}
