package android.core

/** The expansion options of an evaluation request (as the editor and the resolvers set them). */
enum class Options {
    DEFAULT, NONE, EXPAND, g
}
