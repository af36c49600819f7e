package android.core

/** The current editor's session, whose named functions the layout editor's cell menu offers (CellUpdateTask). */
object TextEntity {
    @JvmField
    val instance = this

    /** The session of the current editor, or null while there is none. */
    fun current(): Session? = BaseEditor.getState()?.getCursor()
}
