package android.core

/**
 * What a drag on a graph does: the graph tool buttons (NodeViewFactory) send MOVE_XY, MOVE_SZ or ROTATE;
 * GraphView projects points for PAN_XY and PAN_XYZ.
 */
enum class ChartEvent {
    MOVE_XY,
    MOVE_SZ,
    ROTATE,
    PAN_XY,
    PAN_XYZ,
}
