package android.core;

/**
 * Operations named by the switch table OperationInputStateSwitchMaps.
 */
public enum Operation {
    ADD,
    SUBTRACT,
    MULTIPLY,
    DIVIDE,
    POWER,
    ROOT,
    SINE,
    COSINE,
    TANGENT,
    LOGARITHM,
    NATURAL_LOG,
    FACTORIAL
}
