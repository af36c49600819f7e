package android.core

/**
 * The selection menu's actions: edits of a selected range of rows or columns, and what can be done
 * with a selected part of an expression (copy, evaluate, insert, ...); the menu separates the groups.
 */
enum class Action(private val group: Int) {
    INSERT_ROW_ABOVE(0),
    INSERT_ROW_BELOW(0),
    INSERT_COLUMN_LEFT(1),
    INSERT_COLUMN_RIGHT(1),
    DELETE_ROWS(2),
    DELETE_COLUMNS(2),

    // the expression selection's actions (ColorRole2)
    COPY(3),
    SELECT_ALL(3),
    EVALUATE(4),
    EVALUATE_AND_COLLAPSE(4),
    INSERT(5),
    INSERT_COLLAPSED(5),
    INSERT_CONSUME_CURRENT(5),
    INSERT_CONSUME_TAIL(5),
    COMMIT(6),
    CONVERT(6),
    EXPONENT_LEFT(7),
    EXPONENT_RIGHT(7),
    EDIT_SELECTION_FIRST(8),
    EDIT_SELECTION_SECOND(8),
    EDIT_SELECTION_THIRD(8),
    EDIT_SELECTION_FOURTH(8),
    EDIT_SELECTION_FIFTH(8),
    EDIT_SELECTION_SIXTH(8);

    companion object {
        @JvmStatic
        fun allActions(): Array<Action> = values()

        @JvmStatic
        fun sameGroup(a: Action, b: Action): Boolean = a.group == b.group

        /** The actions after which the selection stays and its popup shows again. */
        @JvmStatic
        fun persistentActions(): Set<Action> = setOf(
            SELECT_ALL, EXPONENT_LEFT, EXPONENT_RIGHT, EDIT_SELECTION_FIRST, EDIT_SELECTION_SECOND,
            EDIT_SELECTION_THIRD, EDIT_SELECTION_FOURTH, EDIT_SELECTION_FIFTH, EDIT_SELECTION_SIXTH
        )
    }
}
