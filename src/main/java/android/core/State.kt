package android.core

/**
 * State constants named across the ADVANCED part: the three modes that cycle in ordinal order
 * (d, m, HiPER; BaseEditor.cycleMode and mapTransition read the ordinals, IcSwitchMap2 names them),
 * and the other states its callers compare with.
 */
enum class State {
    d,
    m,
    HiPER,
    DEFAULT,
    NONE,
    NORMAL,
    DISABLED,
    ACTIVE,
    PRIMARY,
    SECONDARY,
    ALTERNATE,
    FIRST,
    SECOND,
    THIRD,
    SUCCESS,
    FAILURE,
    PENDING,
    HEX,
    OCTAL,
    BINARY,
    Cartesian,
    Polar,
    Cylindrical,
}
