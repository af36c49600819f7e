/*
 * Builds two lookup tables that map an enum constant's ordinal to a fixed case number starting at
 * 1. The Operation table covers twelve constants, numbered from ADD as 1 to FACTORIAL as 12. The
 * InputState table covers IDLE, ACTIVE and DONE as 1 to 3. Each array is sized from its enum's
 * values(), so any ordinal indexes in range, and a constant not listed keeps the default 0.
 */
package android.core;

public abstract class OperationInputStateSwitchMaps {
    public static final int[] $SwitchMap$android$core$Operation;
    public static final int[] $SwitchMap$android$core$InputState;

    // Constants missing at runtime are skipped.
    static {
        // The case number is fixed by this list, not by declaration order: POWER always yields 5,
        // whatever its own ordinal is.
        int[] operationOrdinals = new int[Operation.values().length];
        try {
            operationOrdinals[Operation.ADD.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {}
        try {
            operationOrdinals[Operation.SUBTRACT.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) {}
        try {
            operationOrdinals[Operation.MULTIPLY.ordinal()] = 3;
        } catch (NoSuchFieldError ignored) {}
        try {
            operationOrdinals[Operation.DIVIDE.ordinal()] = 4;
        } catch (NoSuchFieldError ignored) {}
        try {
            operationOrdinals[Operation.POWER.ordinal()] = 5;
        } catch (NoSuchFieldError ignored) {}
        try {
            operationOrdinals[Operation.ROOT.ordinal()] = 6;
        } catch (NoSuchFieldError ignored) {}
        try {
            operationOrdinals[Operation.SINE.ordinal()] = 7;
        } catch (NoSuchFieldError ignored) {}
        try {
            operationOrdinals[Operation.COSINE.ordinal()] = 8;
        } catch (NoSuchFieldError ignored) {}
        try {
            operationOrdinals[Operation.TANGENT.ordinal()] = 9;
        } catch (NoSuchFieldError ignored) {}
        try {
            operationOrdinals[Operation.LOGARITHM.ordinal()] = 10;
        } catch (NoSuchFieldError ignored) {}
        try {
            operationOrdinals[Operation.NATURAL_LOG.ordinal()] = 11;
        } catch (NoSuchFieldError ignored) {}
        try {
            operationOrdinals[Operation.FACTORIAL.ordinal()] = 12;
        } catch (NoSuchFieldError ignored) {}
        // The field is assigned only after every entry is written, so readers never see a partly
        // filled Operation table.
        $SwitchMap$android$core$Operation = operationOrdinals;
        // This table repeats the IDLE entry of InputStateSwitchMap and adds ACTIVE and DONE; the
        // two arrays are separate objects.
        int[] stateOrdinals = new int[InputState.values().length];
        try {
            stateOrdinals[InputState.IDLE.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {}
        try {
            stateOrdinals[InputState.ACTIVE.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) {}
        try {
            stateOrdinals[InputState.DONE.ordinal()] = 3;
        } catch (NoSuchFieldError ignored) {}
        $SwitchMap$android$core$InputState = stateOrdinals;
    }
}
