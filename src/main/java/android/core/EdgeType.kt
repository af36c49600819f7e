package android.core

/** The edge of a line or selection: its start or its end. */
enum class EdgeType {
    START,
    END
}
