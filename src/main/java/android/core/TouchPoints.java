package android.core;

import cz.syredex.view.notification.TouchPointType;

/**
 * The touch point the user is being pointed at; null when none.
 */
public final class TouchPoints {
    private static TouchPointType selected;

    private TouchPoints() {
    }

    public static void select(TouchPointType type) {
        selected = type;
    }

    public static TouchPointType getSelected() {
        return selected;
    }
}
