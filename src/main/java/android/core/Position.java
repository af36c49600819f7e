package android.core;

/**
 * Position constants named by the switch table EnumSwitchMaps2.
 */
public enum Position {
    TOP,
    BOTTOM,
    LEFT,
    RIGHT,
    CENTER
}
