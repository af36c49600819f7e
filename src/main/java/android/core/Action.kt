package android.core

/** Edits of a selected range of rows or columns; the selection menu separates the groups. */
enum class Action(private val group: Int) {
    INSERT_ROW_ABOVE(0),
    INSERT_ROW_BELOW(0),
    INSERT_COLUMN_LEFT(1),
    INSERT_COLUMN_RIGHT(1),
    DELETE_ROWS(2),
    DELETE_COLUMNS(2);

    companion object {
        @JvmStatic
        fun allActions(): Array<Action> = values()

        @JvmStatic
        fun sameGroup(a: Action, b: Action): Boolean = a.group == b.group
    }
}
